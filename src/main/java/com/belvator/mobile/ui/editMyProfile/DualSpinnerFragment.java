/*
 * Shows a dialog with two spinners, filled from the edit item's two choice array resources and
 * preselected at its stored indices. The edit item is shared state: it is read from the arguments
 * in onCreateDialog, and each spinner selection writes the chosen text into a field and the chosen
 * index back onto it. On Set, the handler installed in onStart joins the two texts with ", ",
 * stores them as the item's text field, and sends the item in an Intent to the host activity,
 * which onAttach cast to DialogListener. The dialog is then dismissed. Cancel closes the dialog
 * without a callback.
 */
package com.belvator.mobile.ui.editMyProfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.belvator.mobile.R;

public class DualSpinnerFragment extends DialogFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Text of the current spinner1 entry, written by onItemSelected; it stays null until the first
     * selection callback for that spinner.
     */
    private String selectedString1;
    private String selectedString2;
    /**
     * Host activity as a listener, assigned in onAttach before any dialog is built.
     */
    DialogListener mListener;
    /**
     * Set in onCreateDialog, then changed by onItemSelected and sent back on Set, so both rely on
     * onCreateDialog having run first.
     */
    private EditItem editItem;

    public DualSpinnerFragment(){
    }

    /**
     * The item travels in the arguments Bundle, so a fragment recreated by the framework can still
     * read it.
     */
    public static DualSpinnerFragment newInstance(EditItem editItem){
        DualSpinnerFragment dualSpinnerFragment = new DualSpinnerFragment();
        Bundle args = new Bundle();
        args.putParcelable("editItem", editItem);
        dualSpinnerFragment.setArguments(args);

        return dualSpinnerFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        editItem = getArguments().getParcelable("editItem");

        // Use the Builder class for convenient dialog construction
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.fragment_edit_spinner, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Spinner spinner1 = (Spinner) view.findViewById(R.id.spinner1);
        // getChoices and getChoices2 are used as array resource ids, so each must name a string
        // array resource.
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(), editItem.getChoices(),
                android.R.layout.simple_spinner_item);

        Spinner spinner2 = (Spinner) view.findViewById(R.id.spinner2);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), editItem.getChoices2(),
                android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner1.setAdapter(adapter1);

        spinner1.setOnItemSelectedListener(this);
        // The listener is attached before the selection is set, so the preselected position also
        // reaches onItemSelected and fills selectedString1 even if the user never touches this
        // spinner.
        spinner1.setSelection(editItem.getSingleChoice());

        // Specify the layout to use when the list of choices appears
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner2.setAdapter(adapter2);

        spinner2.setOnItemSelectedListener(this);
        spinner2.setSelection(editItem.getSingleChoice2());

        // Add the buttons
        builder.setTitle(editItem.getTitle())
                .setView(view)
                .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                    // Left empty because onStart replaces this button's click handling with one
                    // that builds the result.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog, because AlertDialog dismisses itself after a
                    // builder button listener returns; onDialogNegativeClick is never called.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * The dialog's buttons exist only after super.onStart shows the dialog, so getButton must come
     * after that call.
     */
    @Override
    public void onStart() {
        super.onStart();

        //Override onStart() method to change default onClick listener of positive button
        AlertDialog d = (AlertDialog) getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, in which case there
        // is no button to change.
        if(d != null)
        {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            // A View listener set directly on the button replaces the dialog's own handler, so the
            // dialog no longer closes by itself and dismiss() below is needed.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] selectedValues = new String[] {selectedString1, selectedString2};
                    Intent intent = new Intent();
                    // For the selections "A" and "B", the text becomes "A, B".
                    String value = TextUtils.join(", ", selectedValues);
                    editItem.setTextField(value);
                    // The key "editItem" is the one EditMyProfileActivity.onDialogPositiveClick
                    // reads; finding it there sends that method into its single-item branch.
                    intent.putExtra("editItem", editItem);
                    mListener.onDialogPositiveClick(intent);
                    dismiss();
                }
            });
        }
    }

    /**
     * A host that does not implement DialogListener makes the cast throw here, before
     * onCreateDialog runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the DialogListener so we can send events to the host
            mListener = (DialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement DialogListener");
        }
    }


    /**
     * Both spinners share this listener, so the view id decides which half of the result to
     * update; the index is stored beside the text so the item sent back stays consistent.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.spinner1) {
            selectedString1 = (String) parent.getItemAtPosition(position);
            editItem.setSingleChoice(position);
        } else if (parent.getId() == R.id.spinner2) {
            selectedString2 = (String) parent.getItemAtPosition(position);
            editItem.setSingleChoice2(position);
        }
    }

    /**
     * The last recorded selection is kept as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
