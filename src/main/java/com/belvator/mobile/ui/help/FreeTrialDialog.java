/*
 * Shows a help screen and fills in the subscription end date once the account info has been
 * loaded. onCreateDialog inflates the layout, wires its okay button to dismiss, then starts an
 * AsyncTask. The task's background step fetches the account info from the shared service. Its
 * onPostExecute, on the main thread, formats the timestamp and sets the text view, so the dialog
 * is returned before that load finishes.
 */
package com.belvator.mobile.ui.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvator.mobile.R;
import com.belvator.mobile.common.Utils;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyAccountInfo;

public class FreeTrialDialog extends DialogFragment {
    protected static final String TAG = "FreeTrialDialog";

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static FreeTrialDialog newInstance(Intent intent) {
        FreeTrialDialog fragment = new FreeTrialDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.help_free_trial, null);
        final TextView subscriptionEndDateView = (TextView) view.findViewById(R.id.subscriptionEndDate);
        Button okayButton = (Button) view.findViewById(R.id.okay_button);

        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        new AsyncTask<Void, Void, MyAccountInfo>(){

            @Override
            protected MyAccountInfo doInBackground(Void... voids) {
                // Runs off the main thread, so the service call does not block the UI.
                return BelvatorService.INSTANCE.getMyAccountInfo();
            }

            protected void onPostExecute(MyAccountInfo myAccountInfo){
                // Runs on the main thread, where updating the view is allowed; the timestamp is
                // turned into display text by the shared Utils helper.
                String subscriptionEndDate = Utils.UnixTimestampToPrettyDate(myAccountInfo.getSubscriptionEndDate());
                subscriptionEndDateView.setText(subscriptionEndDate);
            }

        }.execute();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        return builder.create();
    }
}
