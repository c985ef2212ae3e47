/*
 * Builds the Settings page and wires each control to a handler that calls BelvatorService, either
 * on a plain AsyncTask or through a BaseTask subclass whose onFinish listener updates the page.
 * The units group and the two boxes are first filled from the member's profile, and only then get
 * this fragment as their listener, so each later change is saved at once and the cached profile
 * dropped. The subscription line is drawn from the service's account info on creation and redrawn
 * after auto-renew is cancelled. Deleting the account and logging out both clear stored
 * preferences and hand over to Utils.logout.
 */
package com.belvator.mobile.ui.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvator.mobile.R;
import com.belvator.mobile.common.Utils;
import com.belvator.mobile.service.BelvatorPreference;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyAccountInfo;
import com.belvator.mobile.service.MyProfile;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.task.BaseTask;
import com.belvator.mobile.task.DeleteAccountTask;
import com.belvator.mobile.task.ForgotPasswordTask;
import com.belvator.mobile.task.GetMyProfileTask;
import com.belvator.mobile.task.SavePasswordTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The Settings page: the units and the newsletter and push boxes, each saved as it is changed;
 * changing or emailing the password; the blocked members (BlockedActivity); the subscription and
 * cancelling its auto-renew; deleting the account; logging out.
 */
public class SettingsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
	/** The pair names saveNewsletterAndPush sends, with Y or N. */
	private static final String NEWSLETTER = "newsletter";
	private static final String MOBILE_PUSH = "mobilePush";

	/**
	 * Found in onCreateView; the task callbacks that touch these views check isAdded first, since
	 * they can finish after the fragment has left its activity.
	 */
	private RadioGroup mUnitsView;
	private CheckBox mNewsletterView;
	private CheckBox mPushView;
	private EditText mOldPasswordView;
	private EditText mNewPasswordView;
	private TextView mSubscriptionView;
	private View mCancelAutoRenewView;
	private Spinner mDeleteReasonView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		mUnitsView = (RadioGroup) rootView.findViewById(R.id.units);
		mNewsletterView = (CheckBox) rootView.findViewById(R.id.newsletter);
		mPushView = (CheckBox) rootView.findViewById(R.id.push);
		mOldPasswordView = (EditText) rootView.findViewById(R.id.old_password);
		mNewPasswordView = (EditText) rootView.findViewById(R.id.new_password);
		mSubscriptionView = (TextView) rootView.findViewById(R.id.subscription_status);
		mCancelAutoRenewView = rootView.findViewById(R.id.cancel_auto_renew);
		mDeleteReasonView = (Spinner) rootView.findViewById(R.id.delete_reason);

		rootView.findViewById(R.id.save_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePassword();
			}
		});
		rootView.findViewById(R.id.email_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailPassword();
			}
		});
		rootView.findViewById(R.id.blocked_members).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BlockedActivity.class));
			}
		});
		mCancelAutoRenewView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAutoRenew();
			}
		});
		rootView.findViewById(R.id.delete_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAccount();
			}
		});
		rootView.findViewById(R.id.log_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logOut();
			}
		});

		// Drawn from the account info the service already holds, with no request; cancelAutoRenew
		// is the only path here that reloads it.
		showSubscription(BelvatorService.INSTANCE.getMyAccountInfo());
		loadMyProfile();
		return rootView;
	}

	/**
	 * Shows the member's unit, newsletter and push settings; the boxes save only changes made
	 * after that.
	 */
	private void loadMyProfile() {
		GetMyProfileTask task = new GetMyProfileTask();
		task.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<MyProfile>() {
			@Override
			public void onFinish(MyProfile myProfile) {
				// When the fragment is gone, neither the views nor the listeners are touched.
				if (!isAdded()) {
					return;
				}
				// On a null profile the controls keep their layout defaults, but the listeners
				// below are still attached.
				if (myProfile != null) {
					if (myProfile.getUnit() != null) {
						// The unit's value is used directly as a radio button id; onCheckedChanged
						// maps the id back with Type.Units.fromInt.
						mUnitsView.check(myProfile.getUnit().getVal());
					}
					mNewsletterView.setChecked(myProfile.getNewsletter().getBool());
					mPushView.setChecked(myProfile.getMobilePush().getBool());
				}
				// Attached only after the check and setChecked calls above, which would otherwise
				// fire onCheckedChanged and send the loaded values back to the server.
				mUnitsView.setOnCheckedChangeListener(SettingsFragment.this);
				mNewsletterView.setOnCheckedChangeListener(SettingsFragment.this);
				mPushView.setOnCheckedChangeListener(SettingsFragment.this);
			}
		});
		task.execute();
	}

	/**
	 * A unit picked: saved, and the cached profile, whose height is shown in the unit, dropped.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, final int checkedId) {
		// Nothing is reported back to the page, so a failed save still leaves the new choice
		// shown.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				BelvatorService.INSTANCE.saveUnitPreference(Type.Units.fromInt(checkedId));
				BelvatorService.INSTANCE.clearMyProfile();
				return null;
			}
		}.execute();
	}

	/**
	 * The newsletter or push box changed: its pair is saved, and the cached profile, which holds
	 * both settings, dropped.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// One pair per change, sent only for the box that changed; any box but mPushView counts as
		// the newsletter box. Unchecking push, for example, sends mobilePush with Type.Polar.NO's
		// value and no newsletter pair.
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(buttonView == mPushView ? MOBILE_PUSH : NEWSLETTER, (isChecked ? Type.Polar.YES : Type.Polar.NO).getVal()));
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				BelvatorService.INSTANCE.saveNewsletterAndPush(params);
				BelvatorService.INSTANCE.clearMyProfile();
				return null;
			}
		}.execute();
	}

	/**
	 * Checked as the server does (the current password, a new one of 4 characters or more); the
	 * new password is then kept as the login's, which a new session is opened with.
	 */
	private void savePassword() {
		// Checked against the password kept in preferences before any request; the method returns
		// at the first failure, so with both fields wrong only the old-password error shows.
		final BelvatorPreference pref = new BelvatorPreference(getActivity());
		String oldPassword = mOldPasswordView.getText().toString();
		final String newPassword = mNewPasswordView.getText().toString();
		if (!oldPassword.equals(pref.getPassword())) {
			mOldPasswordView.setError(getString(R.string.settings_wrong_password));
			return;
		}
		// For example, "abc" (3 characters) is rejected here and never sent.
		if (newPassword.length() < 4) {
			mNewPasswordView.setError(getString(R.string.error_invalid_password));
			return;
		}
		SavePasswordTask task = new SavePasswordTask(oldPassword, newPassword);
		task.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<Void>() {
			@Override
			public void onFinish(Void result) {
				// The stored and in-memory logins are updated before the isAdded check, so they
				// follow the new password even after the page has been left.
				pref.saveLogin(pref.getLogin(), newPassword);
				BelvatorService.INSTANCE.saveLogin(pref.getLogin(), newPassword);
				if (!isAdded()) {
					return;
				}
				mOldPasswordView.setText("");
				mNewPasswordView.setText("");
				Toast.makeText(getActivity(), R.string.settings_password_saved, Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	/**
	 * The task takes no argument; the toast names the address BelvatorService.getEmail returns.
	 */
	private void emailPassword() {
		ForgotPasswordTask task = new ForgotPasswordTask();
		task.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<Void>() {
			@Override
			public void onFinish(Void result) {
				if (isAdded()) {
					Toast.makeText(getActivity(), getString(R.string.settings_password_sent, BelvatorService.INSTANCE.getEmail()), Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.execute();
	}

	/**
	 * The subscription's state; auto-renew can be cancelled while it renews.
	 */
	private void showSubscription(MyAccountInfo info) {
		String endDate = Utils.UnixTimestampToPrettyDate(info.getSubscriptionEndDate());
		// Checked in this order: a renewing subscription, then one that is active but ends, then
		// an account that is not a subscription account, shown as a free trial; anything else
		// counts as no subscription. An active subscription without auto-renew, for example, shows
		// the ends text with its date and hides the cancel control.
		if (info.isAutoRenew()) {
			mSubscriptionView.setText(getString(R.string.settings_subscription_renews, endDate));
		} else if (info.isActiveSubscription()) {
			mSubscriptionView.setText(getString(R.string.settings_subscription_ends, endDate));
		} else if (!info.isSubscriptionAccount()) {
			mSubscriptionView.setText(getString(R.string.settings_free_trial_ends, endDate));
		} else {
			mSubscriptionView.setText(R.string.settings_no_subscription);
		}
		mCancelAutoRenewView.setVisibility(info.isAutoRenew() ? View.VISIBLE : View.GONE);
	}

	private void cancelAutoRenew() {
		// Disabled while the request runs so a second tap cannot start another cancel.
		mCancelAutoRenewView.setEnabled(false);
		new AsyncTask<Void, Void, MyAccountInfo>() {
			@Override
			protected MyAccountInfo doInBackground(Void... params) {
				BelvatorService.INSTANCE.cancelAutoRenew();
				// Reloaded after the cancel so the redraw shows the server's state; once
				// auto-renew is off, showSubscription hides this control.
				BelvatorService.INSTANCE.loadMyAccountInfo();
				return BelvatorService.INSTANCE.getMyAccountInfo();
			}

			@Override
			protected void onPostExecute(MyAccountInfo info) {
				if (isAdded()) {
					mCancelAutoRenewView.setEnabled(true);
					showSubscription(info);
				}
			}
		}.execute();
	}

	/**
	 * Deletes the account with the reason picked (its position), then leaves for the login screen
	 * without keeping the login of the account gone.
	 */
	private void deleteAccount() {
		// The spinner's position, not its text, is sent, so reordering the reason list changes the
		// reason sent.
		DeleteAccountTask task = new DeleteAccountTask(mDeleteReasonView.getSelectedItemPosition());
		task.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<Void>() {
			@Override
			public void onFinish(Void result) {
				// The full clear, not the clearAllPreferenceForLogOut that logOut uses.
				Utils.clearAllPreference();
				Utils.logout(getActivity());
			}
		});
		task.execute();
	}

	/**
	 * Ends the session, keeps only the login's email, and returns to the login screen.
	 */
	private void logOut() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				BelvatorService.INSTANCE.logOut();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Preferences are cleared on the main thread, only after the server call has
				// returned.
				Utils.clearAllPreferenceForLogOut();
				Utils.logout(getActivity());
			}
		}.execute();
	}
}
