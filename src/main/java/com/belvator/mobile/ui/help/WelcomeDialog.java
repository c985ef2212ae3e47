package com.belvator.mobile.ui.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.belvator.mobile.R;
import com.belvator.mobile.ui.Constants;

/**
 * First-use help of the Search screen. A member who has just finished signing up (the
 * JUST_FINISHED_SIGNUP extra of the given intent) is welcomed as new. It closes only through the
 * layout's own Okay button.
 */
public class WelcomeDialog extends DialogFragment {

	public static WelcomeDialog newInstance(Intent intent) {
		WelcomeDialog fragment = new WelcomeDialog();
		Bundle args = new Bundle();
		// A null intent counts as not just signed up.
		args.putBoolean(Constants.Extra.JUST_FINISHED_SIGNUP, intent != null && intent.getBooleanExtra(Constants.Extra.JUST_FINISHED_SIGNUP, false));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.help_welcome, null);
		ButtonFlat okayButton = (ButtonFlat) view.findViewById(R.id.okay_button);
		TextView welcomeHeaderView = (TextView) view.findViewById(R.id.welcome_header);

		if (getArguments().getBoolean(Constants.Extra.JUST_FINISHED_SIGNUP)) {
			welcomeHeaderView.setText(R.string.welcome_header_new_member);
		}

		okayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);

		return builder.create();
	}
}
