/*
 * Lets the user enter a location, checks it with VerifyLocationTask, and hands the edit item back
 * to the host activity. The item comes in through the arguments, and a successful check writes its
 * text field and zipcode. The positive button returns the item only when the text is non-empty and
 * is either verified or marked for use as typed after a failed check. The isVerified and
 * usePostalCode flags are shared by the verify callbacks, the text watcher and the positive
 * button.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvator.mobile.R;
import com.belvator.mobile.task.BaseTask;
import com.belvator.mobile.task.VerifyLocationTask;

public class LocationDialog extends DialogFragment implements View.OnClickListener, TextWatcher{

	private static final String TAG = LocationDialog.class.getSimpleName();
	private static final boolean DEBUG = true;
	
	private EditItem editItem;
	
	private EditText editText;
	
	private LinearLayout verifyingResult;
	private TextView verifyResult;
	private TextView errorResult;
	
	private String errorEmpty;
	private String errorVerifyEmpty;
	
	/**
	 * Set only by a successful check and cleared on every text change, so editing after a success
	 * means the text must be checked again before the dialog accepts it.
	 */
	private boolean isVerified = false;
	
	/**
	 * Set when a check fails, so the positive button accepts the raw text and copies it into both
	 * the text field and the zipcode; text changes leave it alone, and only a later successful
	 * check clears it.
	 */
	protected boolean usePostalCode = false;
	
	/**
	 * The item is stored under the "editItem" key, which onCreateDialog reads back from the
	 * arguments.
	 */
	public static LocationDialog newInstance(EditItem editItem) {
		LocationDialog newLocation = new LocationDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable("editItem", editItem);
		newLocation.setArguments(bundle);
		return newLocation;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
    	final AlertDialog.Builder builder;
    	
    	editItem = getArguments().getParcelable("editItem");
    	
        LayoutInflater inflater= getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.fragment_edit_location, null);
    	
        Button button = (Button)layout.findViewById(R.id.verify);
        editText = ((EditText)layout.findViewById(R.id.edit_text));
        verifyingResult = (LinearLayout)layout.findViewById(R.id.verifying_result);
        verifyResult = (TextView)layout.findViewById(R.id.verified_result);
        errorResult = (TextView)layout.findViewById(R.id.error_result);
        
        errorEmpty = getResources().getString(R.string.error_empty);
        errorVerifyEmpty = getResources().getString(R.string.error_verify_empty);
        
        button.setOnClickListener(this);
        editText.addTextChangedListener(this);
        
		builder = new AlertDialog.Builder(getActivity());
        
        builder.setView(layout)
        // Add action buttons
        .setTitle(editItem.getTitle())
        
               .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                   }
               })
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                   }
               });
        return builder.create();
    }
    
    @Override
    public void onStart() {
        super.onStart();

        //Handle the positive button event here
        
        //Since we don't want to close our dialog unless we're providing a new string,
        //we override the OnClick Listener after the dialog is shown
        
        AlertDialog d = (AlertDialog)getDialog();
        // getDialog can return null when the fragment is not shown as a dialog, and then the
        // positive button keeps its default handling.
        if (d != null) {
	        Button theButton = d.getButton(Dialog.BUTTON_POSITIVE);
	        theButton.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	// Empty text is refused first, then text that is neither verified nor
	                	// marked for use as typed; each case shows an error on the field and keeps
	                	// the dialog open.
	                	if (TextUtils.isEmpty(editText.getText().toString())) {
	                		editText.setError(errorEmpty);
	                		return;
	                	}
	                	else if(!isVerified && !usePostalCode) {
	                		editText.setError(errorVerifyEmpty);
	                		return;
	                	}
	               
	                    //return the edited data to host activity through the listener
	                	if (usePostalCode) {
	                		editItem.setTextField(editText.getText().toString());
	                	}
	                	Intent i = new Intent();
	                    if (usePostalCode) {
	                    	editItem.setZipcode(editText.getText().toString());	
	                    }
	                	
	                    i.putExtra("editItem", editItem);
	                    
	                    // mListener is the host activity, cast in onAttach, so it receives the
	                    // item in the intent's "editItem" extra.
	                    mListener.onDialogPositiveClick(i);
	                    
	                    // dismiss
	                    dismiss();
	                }
	            });
        }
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
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement DialogListener");
        }
    }

    // Use this instance of the interface to deliver action events
    DialogListener mListener;

	@Override
	public void onClick(View view) {
		
		if (view.getId() == R.id.verify) {
			onVerify();
		}
	}
	
	/**
	 * Checks the current text; the pre-execute callback shows the in-progress row and hides
	 * earlier results, and the post-execute callback chooses the outcome by whether the result is
	 * null.
	 */
	private void onVerify() {
		VerifyLocationTask task = new VerifyLocationTask(editText.getText().toString());
		task.setOnPreExecuteListener(new BaseTask.OnPreExecuteListener() {
			@Override
			public void onFinish() {
				editText.setError(null);
				verifyingResult.setVisibility(View.VISIBLE);
				verifyResult.setVisibility(View.GONE);
				errorResult.setVisibility(View.GONE);
			}
		});
		task.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<VerifyLocationTask.Result>() {
			@Override
			public void onFinish(VerifyLocationTask.Result result) {
				verifyingResult.setVisibility(View.GONE);
				// On success the item gets the task's zipcode and zip-and-city text and
				// usePostalCode is cleared, so a later positive click returns these values, not
				// the raw input.
				if (result != null) {
					verifyResult.setText(result.getCity());
					verifyResult.setVisibility(View.VISIBLE);
					editItem.setTextField(result.getZipAndCity());
					editItem.setZipcode(result.getZipcode());
					isVerified = true;
					usePostalCode = false;
				}
				else {
					errorResult.setText(R.string.verify_error);
					errorResult.setVisibility(View.VISIBLE);
					verifyResult.setVisibility(View.GONE);//when verify failed, still use the postal code as typed
					isVerified = false;
					usePostalCode = true;
				}
			}
		});
		task.executeParallel();
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit cancels an earlier verification.
		isVerified = false;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
}
