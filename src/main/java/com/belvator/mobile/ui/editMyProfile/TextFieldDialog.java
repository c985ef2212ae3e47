/*
 * Edits one free-text profile field in a dialog whose layout and character cap depend on the
 * item's type. onCreateDialog picks the layout, sets a LengthFilter and the current text, and
 * titles the dialog with the remaining character count. The fragment listens to its own EditText,
 * so onTextChanged refreshes that count. onStart replaces the Set button's handler after the
 * dialog is shown: an empty entry shows an error and keeps the dialog open, while non-empty text
 * is written to the item and sent in an Intent to the host's DialogListener.
 */
package com.belvator.mobile.ui.editMyProfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvator.mobile.R;

public class TextFieldDialog extends DialogFragment implements TextWatcher {
    /**
     * These caps are passed to the LengthFilter and used as the base of the remaining-count title;
     * limit holds the one chosen for the current item.
     */
    private static final int CHAR_LIMIT_NICKNAME = 16;
    private static final int CHAR_LIMIT_ABOUT_ME = 1000;
    private static final int CHAR_LIMIT_OPENING_LINE = 150;
    private static final int CHAR_LIMIT_IDEAL_DATE = 1000;
    private EditItem editItem;
    private EditText editText;
    private String errorEmpty;
    DialogListener mListener;
    private int limit;
    private static final String TAG = "TextFieldDialog";

    public static TextFieldDialog newInstance(EditItem editItem) {
        TextFieldDialog fragment = new TextFieldDialog();
        Bundle args = new Bundle();
        args.putParcelable("editItem", editItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        editItem = getArguments().getParcelable("editItem");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view;
        errorEmpty = getResources().getString(R.string.error_empty);

        // Location gets its own layout, the three long-text types share a multiline layout, and
        // every other type uses the single-line one; each layout must contain a view with id
        // edit_text.
        switch (editItem.getType()) {
            case LOCATION:
                view = inflater.inflate(R.layout.fragment_edit_location, null);
                break;
            case ABOUT_ME:
            case OPENING_LINE:
            case IDEAL_DATE:
                view = inflater.inflate(R.layout.fragment_edit_text_multiline, null);
                break;
            default:
                view = inflater.inflate(R.layout.fragment_edit_text, null);
                break;
        }

        editText = (EditText) view.findViewById(R.id.edit_text);

        // Each of these four types gets its own cap, chosen by a separate equality check on the
        // item's type.
        if(editItem.getType() == EditItem.Type.ABOUT_ME){
            limit = CHAR_LIMIT_ABOUT_ME;
        }

        if(editItem.getType() == EditItem.Type.OPENING_LINE){
            limit = CHAR_LIMIT_OPENING_LINE;
        }

        if(editItem.getType() == EditItem.Type.NICKNAME){
            limit = CHAR_LIMIT_NICKNAME;
        }

        if(editItem.getType() == EditItem.Type.IDEAL_DATE){
            limit = CHAR_LIMIT_IDEAL_DATE;
        }

        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
        // The text is set before the listener is added below, so this call does not reach
        // onTextChanged, which needs getDialog() and would find it null while onCreateDialog is
        // still running.
        editText.setText(editItem.getTextField());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title is computed from the text just set; for example, an opening line of 40
        // characters with the cap of 150 gives the title followed by " (110)".
        builder.setTitle(showTextCount())
                .setView(view)
                .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        /*
                         * Replaced in onStart so the dialog stays open
                         * when the input is empty.
                         */
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // Added last, so only edits made after this point refresh the title.
        editText.addTextChangedListener(this);
        return builder.create();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart() {
        // super.onStart shows the dialog, and getButton returns the button only once the dialog
        // has been shown, so the lookup below must come after this call.
        super.onStart();

        /* The positive button's listener is set here instead of in the
         * Builder so that the dialog is not closed automatically and
         * stays open while the text is empty.
         */
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            // A plain View listener replaces the AlertDialog's own handler, which would dismiss
            // the dialog on every click; dismissal now happens only after the text passes the
            // empty check.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        editText.setError(errorEmpty);
                    } else if (getActivity() != null) {
                        Intent intent = new Intent();
                        editItem.setTextField(editText.getText().toString());
                        Log.d("Values", editItem.getZipcode() + editItem.getTextField());
                        intent.putExtra("editItem", editItem);
                        mListener.onDialogPositiveClick(intent);
                        dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Reads the listener from the host activity again; onAttach has already cast the same
            // activity before onCreate runs.
            mListener = (DialogListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement DialogListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (DialogListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement DialogListener");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int c) {
        // Runs after each edit to keep the title's count in step with the text.
        getDialog().setTitle(showTextCount());
    }

    /**
     * @return string title with (# of chars left) appended
     */
    private String showTextCount() {
        int currentTextCount = editText.getText().length();
        // For example, a cap of 16 with 10 characters typed gives 6.
        int charsLeft = limit - currentTextCount;

        return getResources().getString(editItem.getTitle())
                + " (" + Integer.toString(charsLeft) + ")";
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
