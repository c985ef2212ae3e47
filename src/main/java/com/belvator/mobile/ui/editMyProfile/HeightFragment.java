/*
 * Shows a feet-and-inches picker for a height row and returns the edited row to the target
 * fragment. The row arrives as the editItem argument, and the pickers start at its centimetre
 * value converted by Utils. Set writes both a display string and the centimetre value back into
 * that row, then sends it in an Intent extra to onDialogPositiveClick. The listener comes from the
 * target fragment at attach time, so callers must set a target that implements DialogListener
 * before showing the dialog.
 */
package com.belvator.mobile.ui.editMyProfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.NumberPicker;

import com.belvator.mobile.R;
import com.belvator.mobile.common.Utils;

public class HeightFragment extends DialogFragment {

    private static final String TAG = "HeightFragment";

    /**
     * Packs the row under the editItem key, which onCreateDialog reads back and the receiver also
     * expects.
     */
    public static DialogFragment newInstance(EditItem item) {

        Bundle args = new Bundle();
        args.putParcelable("editItem", item);
        DialogFragment frag = new HeightFragment();
        frag.setArguments(args);
        return frag;
    }

    DialogListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final EditItem editItem = getArguments().getParcelable("editItem");

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_edit_height, null);
        final NumberPicker feet = (NumberPicker) view.findViewById(R.id.feet);
        final NumberPicker inch = (NumberPicker) view.findViewById(R.id.inch);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Feet range from 1 to 7 and inches from 0 to 11, so the picker can never produce 12
        // inches.
        feet.setMaxValue(7);
        feet.setMinValue(1);
        inch.setMaxValue(11);
        inch.setMinValue(0);
        feet.setValue(Utils.cmToFoot(editItem.getNumberField()));
        inch.setValue(Utils.cmToFootLeftOver(editItem.getNumberField()));

        builder.setTitle(editItem.getTitle())
                .setView(view)
                .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // set the selected height
                        Intent data = new Intent();

                        int footVal = feet.getValue();
                        int inVal = inch.getValue();
                        String footStr = Integer.toString(footVal);
                        String inStr = Integer.toString(inVal);
                        // For 5 feet and 9 inches the text becomes 5' 9", and the number field
                        // gets the same height in centimetres from Utils.footToCm.
                        String heightString = footStr + "' " + inStr + "\"";
                        editItem.setTextField(heightString);
                        editItem.setNumberField(Utils.footToCm(footVal, inVal));
                        // The edited row travels under the same editItem key that
                        // onDialogPositiveClick reads.
                        data.putExtra("editItem", editItem);
                        mListener.onDialogPositiveClick(data);

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; the row is left unchanged and the target is
                    // not called.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The listener is the target fragment, which must implement DialogListener.
            mListener = (DialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement DialogListener");
        }
    }

}
