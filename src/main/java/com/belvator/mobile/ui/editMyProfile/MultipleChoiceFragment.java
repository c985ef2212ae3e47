/*
 * Shows a checkbox list for one profile field and, on Set, hands the edited item back to the host
 * activity. The item arrives as a parcelable argument from newInstance. onCreateDialog reads the
 * item's choice-label resource and its current checks, and keeps a working list of checked indexes
 * that the checkbox callback updates. The Set button writes that list back, rebuilds the item's
 * display text and sends the item in an Intent through the DialogListener captured in onAttach,
 * which runs before onCreateDialog in the fragment lifecycle.
 */
package com.belvator.mobile.ui.editMyProfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belvator.mobile.R;

import java.util.ArrayList;

public class MultipleChoiceFragment extends DialogFragment {
    DialogListener mListener;

    /**
     * Stores the item under the "editItem" key that onCreateDialog reads back with getParcelable.
     */
    public static DialogFragment newInstance(EditItem editItem){
        Bundle args = new Bundle();
        args.putParcelable("editItem", editItem);

        DialogFragment dialogFragment = new MultipleChoiceFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditItem editItem = getArguments().getParcelable("editItem");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Working set of checked choice indexes, seeded from the item's current selection so that
        // pressing Set without changes keeps it; the checkbox callback edits it in place.
        final ArrayList mSelectedItems = new ArrayList();

        mSelectedItems.addAll(editItem.getMultipleChoice());

        builder.setTitle(editItem.getTitle())
                .setMultiChoiceItems(editItem.getChoices(), editItem.getMultipleChoiceBooleanArray(),
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                if (isChecked) {
                                    mSelectedItems.add(which);
                                } else if (mSelectedItems.contains(which)) {
                                    // Removes by Integer value, not by int position. With the list
                                    // [5, 2] and which 2, remove(2) would look for position 2 and
                                    // fail, while remove(Integer.valueOf(2)) leaves [5].
                                    mSelectedItems.remove(Integer.valueOf(which));
                                }
                            }
                        })
                .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Order matters here: the selection is stored first so that the option
                        // string below is built from the new indexes, and then both go into the
                        // Intent passed to the listener.
                        editItem.setMultipleChoice(mSelectedItems);
                        String[] items = getResources().getStringArray(editItem.getChoices());
                        String optStr = EditItem.getMultipleChoiceOptionString(items, editItem.getMultipleChoice());
                        editItem.setTextField(optStr);

                        Intent intent = new Intent();
                        intent.putExtra("editItem", editItem);
                        mListener.onDialogPositiveClick(intent);

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Left empty, because the AlertDialog dismisses itself on any builder button;
                    // Cancel just closes without touching the item or calling the listener.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement DialogListener, because the Set button calls it.
            mListener = (DialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement DialogListener");
        }
    }
}
