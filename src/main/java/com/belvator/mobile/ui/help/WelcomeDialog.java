package com.belvator.mobile.ui.help;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

// SKELETON (to be written for real under issue 6).
public class WelcomeDialog extends DialogFragment {
	public static WelcomeDialog newInstance(Intent intent) {
		return new WelcomeDialog();
	}
}
