/*
 * Shows a radio list for one profile field, where tapping an option commits it at once. The
 * listener stores the chosen index, sets the item's display text to that option's label, and sends
 * the item in an Intent to the host's DialogListener before dismissing. Labels are loaded from the
 * item's string array resource into the choices field, so the click callback can map the tapped
 * index back to its text. The item's current single choice decides which radio starts checked.
 */
package com.belvator.mobile.ui.editMyProfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class SingleChoiceFragment extends DialogFragment {
    DialogListener mListener;
    /**
     * Filled in onCreateDialog and read by the click callback, so it must be loaded before the
     * dialog is shown.
     */
    private String[] choices;

    public static DialogFragment newInstance(EditItem editItem){
        Bundle args = new Bundle();
        args.putParcelable("editItem", editItem);

        DialogFragment dialogFragment = new SingleChoiceFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditItem editItem = getArguments().getParcelable("editItem");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        choices = getChoices(editItem);

        builder.setTitle(editItem.getTitle())
                .setSingleChoiceItems(choices, editItem.getSingleChoice(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        editItem.setSingleChoice(which);
                        editItem.setTextField(choices[which]);
                        intent.putExtra("editItem", editItem);
                        mListener.onDialogPositiveClick(intent);
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    /*
     * Loads the choice labels from the item's string array resource.
     */
    private String[] getChoices(EditItem editItem) {
        // Returns a new array with the same labels in resource order, so the index which reported
        // by the list matches choices[which].
        String[] stringArray = getResources().getStringArray(editItem.getChoices());
        ArrayList wordList = new ArrayList<>(Arrays.asList(stringArray));
        return (String[]) wordList.toArray(new String[wordList.size()]);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casts the host activity, which is available once super.onAttach has attached the
            // fragment to it.
            mListener = (DialogListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement DialogListener");
        }
    }
}
