package com.belvator.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belvator.mobile.R;
import com.belvator.mobile.common.ViewSwitcher;
import com.belvator.mobile.service.BelvatorPreference;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.Token;
import com.belvator.mobile.ui.signup.CreateAccountActivity;

import standin.facebook.FacebookLogin;

/**
 * The launcher: a login screen by email and password, with links to the password reset, the
 * sign-up and the Facebook sign-in. A stored login prefills the form; stored credentials log in
 * straight away.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * The running login task, if any.
     */
    private UserLoginTask mAuthTask = null;

    private String mEmail;
    private String mPassword;

    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    private ViewSwitcher mViewSwitcher;
    private TextView mLoginStatusMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        BelvatorPreference preference = new BelvatorPreference(getApplicationContext());
        mEmail = preference.getLogin();
        mPassword = preference.getPassword();

        // Set up the login form.
        mEmailView = (EditText) findViewById(R.id.email);
        mEmailView.setText(mEmail);

        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setText(mPassword);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.sign_in_button || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        findViewById(R.id.forgot_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, FacebookUserActivity.class);
                intent.putExtra(FacebookUserActivity.EXTRA_EMAIL, mEmailView.getText().toString());
                startActivity(intent);
            }
        });

        findViewById(R.id.create_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, CreateAccountActivity.class));
            }
        });

        findViewById(R.id.facebook_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                facebookLogin(LoginActivity.this, mEmailView.getText().toString());
            }
        });

        View loginFormView = findViewById(R.id.login_form);
        View loginStatusView = findViewById(R.id.login_status);
        mViewSwitcher = new ViewSwitcher(loginFormView, loginStatusView);
        mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

        // Credentials kept from the last login go straight on; a logout keeps only the email.
        if (!TextUtils.isEmpty(mEmail) && !TextUtils.isEmpty(mPassword)) {
            attemptLogin();
        }
    }

    /**
     * Signs in with Facebook, handing the sign-in client the email typed as the account to sign
     * in with, and passes the access token to CreateAccountActivity, whose FacebookLoginTask logs
     * a connected account in or prefills the sign-up with the Facebook data. A cancelled sign-in
     * does nothing.
     */
    static void facebookLogin(Activity activity, String email) {
        String accessToken = FacebookLogin.logIn(email);
        if (accessToken == null) {
            return;
        }
        Intent intent = new Intent(activity, CreateAccountActivity.class);
        intent.putExtra(Constants.FACEBOOK_ACCESS_TOKEN, accessToken);
        activity.startActivity(intent);
    }

    /**
     * Attempts to log in with the email and password of the form. If there are form errors
     * (invalid email, missing fields, etc.), the errors are presented and no actual attempt is
     * made.
     */
    public void attemptLogin() {
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        mEmail = mEmailView.getText().toString();
        mPassword = mPasswordView.getText().toString();

        // Checked as in CreateAccountActivity: the email's error, checked last, takes the focus.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (mPassword.length() < 4) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(mEmail)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!mEmail.contains("@")) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the last form field with an
            // error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to perform the user login
            // attempt.
            mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
            mViewSwitcher.showProgress();
            mAuthTask = new UserLoginTask();
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Logs in with the email and password of the attempt. A valid Token keeps the login in the
     * preferences and in the service and opens MainActivity as a new task.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Token> {
        @Override
        protected Token doInBackground(Void... params) {
            return BelvatorService.INSTANCE.login(mEmail, mPassword);
        }

        @Override
        protected void onPostExecute(final Token token) {
            mAuthTask = null;
            mViewSwitcher.showContent();

            if (token != null && token.isValid()) {
                new BelvatorPreference(getApplicationContext()).saveLogin(mEmail, mPassword);
                BelvatorService.INSTANCE.saveLogin(mEmail, mPassword);

                Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                // Clearing the task keeps Back from returning to the login screen.
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainActivity);
            } else {
                mPasswordView.setError(getString(R.string.error_incorrect_password));
                mPasswordView.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            mViewSwitcher.showContent();
        }
    }
}
