/*
 * Asks the user to pick a reason for reporting a profile, then sends the report on a new thread,
 * blocks the profile and tells the host activity through DialogListener. onAttach requires the
 * host to implement DialogListener. The success toast is shown as soon as the button is pressed,
 * before the background work ends.
 */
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
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.task.BlockTask;
import com.belvator.mobile.ui.editMyProfile.DialogListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ReportDialog extends DialogFragment {
	/**
	 * Reset to 0 each time the dialog is built and updated on every choice click; the report
	 * thread reads it when it runs.
	 */
	private int selectedPosition;
	private DialogListener mListener;
	/**
	 * Maps a list position to a reason code one higher: position 0 sends 1 and position 13 sends
	 * 14. get returns null for any position outside 0 to 13.
	 */
	private static final Map<Integer,Integer> REPORT_MAPPING;
	static{
        Map<Integer,Integer> map=new HashMap<Integer, Integer>();
        map.put(0, 1);
        map.put(1, 2);
        map.put(2, 3);
        map.put(3, 4);
        map.put(4, 5);
        map.put(5, 6);
        map.put(6, 7);
        map.put(7, 8);
        map.put(8, 9);
        map.put(9, 10);
        map.put(10, 11);
        map.put(11, 12);
        map.put(12, 13);
        map.put(13, 14);
        REPORT_MAPPING=Collections.unmodifiableMap(map);
	}
	/**
	 * The item goes into the arguments bundle so it is still there when the fragment is recreated.
	 */
	public static ReportDialog newInstance(AbstractItem item){
		Bundle args=new Bundle();
		args.putParcelable("item", item);
		ReportDialog dialog=new ReportDialog();
		dialog.setArguments(args);
		return dialog;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AbstractItem item=getArguments().getParcelable("item");
		/**use the Builder class for convenient dialog construction*/
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		// Matches the preselected first entry of the choice list, so pressing report without a
		// click sends the code for position 0.
		selectedPosition=0;
		builder.setTitle(getString(R.string.report_user, item.getNickname()))
		.setSingleChoiceItems(R.array.report_array,selectedPosition,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedPosition=which;
			}
		})
		.setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The service call, the block task start and the listener callback all run on this
				// new thread, in that order.
				new Thread(new Runnable() {
					@Override
					public void run() {
						BelvatorService.INSTANCE.report(item, REPORT_MAPPING.get(selectedPosition));
						/**Block this profile */
						/**execute the task*/
						new BlockTask(item).execute();
						Intent intent=new Intent();
						intent.putExtra("item", item);
						if (mListener!=null) {
							mListener.onDialogPositiveClick(intent);
						}
					}
				}).start();
				Toast.makeText(getActivity(), R.string.report_success, Toast.LENGTH_SHORT).show();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		return builder.create();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement DialogListener fails here with a message naming the
			// activity.
			mListener=(DialogListener)getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString()+" must implement "+DialogListener.class.getSimpleName());
		}
	}
	

}
