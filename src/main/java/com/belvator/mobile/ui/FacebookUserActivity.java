/*
 * Shows a portrait email form with cancel and forgot-password actions. The email field starts with
 * the EXTRA_EMAIL intent value, which the stored login replaces when one exists. The
 * forgot-password action runs SendPasswordTask, whose JSON reply picks one of two dialogs; only
 * the dialog for a known address opens LoginActivity when its ok button is pressed.
 * FacebookLoginTask calls the service login with an access token and, if cancelled, switches back
 * to the form through the ViewSwitcher built at the end of onCreate.
 */
package com.belvator.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvator.mobile.R;
import com.belvator.mobile.common.ViewSwitcher;
import com.belvator.mobile.service.FacebookAuth;
import com.belvator.mobile.service.BelvatorPreference;
import com.belvator.mobile.service.BelvatorService;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUserActivity extends Activity {

    private static final String TAG = "FacebookUserActivity";

    // UI references.
    private EditText mEmailView;
    private TextView mLoginStatusMessageView;
    private String mFacebookId;
    private ViewSwitcher mViewSwitcher;
    private String mEmail;

    /**
     * The default email to populate the email field with.
     */
    public static final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private LoginActivity.UserLoginTask mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_user);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mFacebookId = null;

        // Set up the login form.
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mEmail = getIntent().getStringExtra(EXTRA_EMAIL);
        mEmailView = (EditText) findViewById(R.id.email);
        mEmailView.setText(mEmail);
        BelvatorPreference preference = new BelvatorPreference(getApplicationContext());
        // The stored login takes priority over the intent value because it is set second.
        if (preference.getLogin()!=null) {
            mEmailView.setText(preference.getLogin());
        }


        TextView resetPassword = (TextView)findViewById(R.id.forgot_password_button);
        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field shows its required-field error instead of sending.
                if (mEmailView.getText().length() > 0) {
                    SendPasswordTask sendPasswordTask = new SendPasswordTask(mEmailView.getText().toString());
                    sendPasswordTask.execute((Void)null);
                } else {
                    mEmailView.setError("Email address is required");
                }
           }
        });



        View loginFormView = findViewById(R.id.login_form);
        View loginStatusView = findViewById(R.id.login_status);
        // Built last in onCreate, so FacebookLoginTask.onCancelled checks it for null before use.
        mViewSwitcher = new ViewSwitcher(loginFormView, loginStatusView);
    }

    /**
     * When isExit is true, the ok button opens LoginActivity after dismissing; cancelling the
     * dialog, which setCancelable allows, opens nothing.
     */
    private void showAlertDialog(final Boolean isExit, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton( "ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (isExit) {
                            Intent i = new Intent(FacebookUserActivity.this, LoginActivity.class);
                            startActivity(i);
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void facebookLogin() {
        LoginActivity.facebookLogin(this, mEmailView.getText().toString());
    }

    /**
     * As an inner class, each task holds a reference to its activity, and its own mEmail shadows
     * the activity's field of the same name.
     */
    public class SendPasswordTask extends AsyncTask<Void, Void, String> {

        String mEmail;

        public SendPasswordTask(String email) {
            mEmail = email;
        }

        @Override
        protected String doInBackground(Void... params) {
            return BelvatorService.INSTANCE.sendPassword(mEmail);
        }

        @Override
        protected void onPostExecute(String s) {
            // The reply must be a JSON object with a boolean exists field; a parse error or a
            // missing field is only logged, and no dialog appears.
            Boolean exists = false;
            try {
                JSONObject jsonObject = new JSONObject(s);
                exists = jsonObject.getBoolean("exists");
                // exists doubles as isExit, so only a known address leads back to the login
                // screen.
                if (exists) {
                    showAlertDialog(exists, "Your password has been sent. Please check your email.");
                } else {
                    showAlertDialog(exists, "Please enter the email address set up on your profile.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public class FacebookLoginTask extends AsyncTask<Void, Void, FacebookAuth> {

        String mAccessToken;

        public FacebookLoginTask(String accessToken) {
            mAccessToken = accessToken;
        }

        @Override
        protected FacebookAuth doInBackground(Void... params) {
            return BelvatorService.INSTANCE.login(mAccessToken);
        }

        @Override
        protected void onCancelled() {
            if (mViewSwitcher != null) {
                mViewSwitcher.showContent();
            }
        }
    }
}
