package com.belvator.mobile.ui.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.belvator.mobile.R;
import com.belvator.mobile.service.AbstractItem;
import com.belvator.mobile.task.BlockTask;
import com.belvator.mobile.ui.editMyProfile.DialogListener;

/**
 * Confirmation dialog for blocking a member. The host activity must implement DialogListener, or
 * attaching throws ClassCastException.
 */
public class BlockDialog extends DialogFragment {

    private AbstractItem item;
    private String nickname;
    private DialogListener mListener;

    public static BlockDialog newInstance(AbstractItem item) {
        BlockDialog dialogFragment = new BlockDialog();
        Bundle args = new Bundle();
        // The item goes into the arguments bundle so it is still there when the framework
        // recreates the fragment. onCreateDialog reads it back under the same "item" key.
        args.putParcelable("item", item);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        item = getArguments().getParcelable("item");
        nickname = item.getNickname();

        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.block_confirm, nickname))
                .setMessage(R.string.block_confirm_explanation)
                .setPositiveButton(R.string.block, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The block task is started and left running. The toast and the host
                        // callback fire straight away, without waiting for its outcome.
                        new BlockTask(item).execute();

                        Toast.makeText(getActivity(), getString(R.string.block_success, nickname), Toast.LENGTH_SHORT).show();

                        //Send intent back to previous activity for marking the profile as blocked
                        Intent i = new Intent();
                        // The host gets the same item back under "item", so it can mark that
                        // profile as blocked.
                        i.putExtra("item", item);
                        mListener.onDialogPositiveClick(i);

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the DialogListener so we can send events to the host
            mListener = (DialogListener) getActivity();
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(getActivity().toString()
                    + " must implement DialogListener");
        }
    }
}
