/*
 * Runs the help page's feedback form and its two links. The send button passes the spinner's
 * chosen reason and the trimmed message to a FeedbackTask. When the task finishes it resets the
 * form, unless the fragment has been detached by then. Each link row gets its own LinkListener
 * that opens a URL from Constants with an ACTION_VIEW intent.
 */
package com.belvator.mobile.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.belvator.mobile.R;
import com.belvator.mobile.task.BaseTask;
import com.belvator.mobile.task.FeedbackTask;

/**
 * The page of Subscribe and Help: the feedback form, sent with FeedbackTask (the reason picked and
 * the message), and the links to the terms of use and the privacy policy.
 */
public class TempTabFragment extends Fragment {
	private static final String TAG = "TempTabFragment";

	private Spinner mReasonView;
	private EditText mMessageView;
	private Button mSendView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_help, container, false);
		mReasonView = (Spinner) rootView.findViewById(R.id.feedback_reason);
		mMessageView = (EditText) rootView.findViewById(R.id.feedback_message);
		mSendView = (Button) rootView.findViewById(R.id.feedback_send);
		mSendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});
		rootView.findViewById(R.id.terms_of_use).setOnClickListener(new LinkListener(Constants.TOS));
		rootView.findViewById(R.id.privacy_policy).setOnClickListener(new LinkListener(Constants.PRIVACY_LINK));
		return rootView;
	}

	/**
	 * The message is trimmed before the empty check, so input of only spaces shows the error on
	 * the field and sends nothing.
	 */
	private void sendFeedback() {
		String message = mMessageView.getText().toString().trim();
		if (TextUtils.isEmpty(message)) {
			mMessageView.setError(getString(R.string.feedback_empty));
			return;
		}
		String reason = mReasonView.getSelectedItem().toString();
		Log.d(TAG, "sendFeedback reason: " + reason);
		// The button stays disabled until the task's onFinish, so repeated taps can't start
		// duplicate sends.
		mSendView.setEnabled(false);
		FeedbackTask task = new FeedbackTask(reason, message);
		task.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<Void>() {
			@Override
			public void onFinish(Void result) {
				// The page may be gone by the time the form is sent.
				if (!isAdded()) {
					return;
				}
				// This and the two lines after it run only while the fragment is added, so the
				// views and getActivity() are still valid.
				mSendView.setEnabled(true);
				mMessageView.setText("");
				Toast.makeText(getActivity(), R.string.feedback_sent, Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	/**
	 * Opens a link in the browser.
	 */
	private class LinkListener implements View.OnClickListener {
		private String link;

		public LinkListener(String link) {
			this.link = link;
		}

		@Override
		public void onClick(View v) {
			// Uri.parse accepts any string, and the intent goes to whatever activity handles the
			// link's scheme.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		}
	}
}
