/*
 * Collects an email, password, birth date, gender pairing and a consent checkbox, validates them,
 * and creates the account with a background task that sends only the email and password to the
 * service. On success, the filled account is stored in the application and the profile screen
 * starts. The form can be prefilled from an account the application already holds, or from
 * Facebook data in the intent extras, in which case a random password is generated and hidden. An
 * access token extra starts a background login that either opens the main screen or fills the
 * form. The birth month is kept 1-based in the fields and converted to Calendar's 0-based month
 * wherever a Calendar or picker is built.
 */
package com.belvator.mobile.ui.signup;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvator.mobile.R;
import com.belvator.mobile.common.Utils;
import com.belvator.mobile.common.ViewSwitcher;
import com.belvator.mobile.service.FacebookAuth;
import com.belvator.mobile.service.BelvatorPreference;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.SignupAccount;
import com.belvator.mobile.service.UpdateResponse;
import com.belvator.mobile.ui.BelvatorApplication;
import com.belvator.mobile.ui.Constants;
import com.belvator.mobile.ui.MainActivity;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A sign-up screen that creates an account via email/password.
 */
public class CreateAccountActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = "CreateAccountActivity";

    protected static final String FACEBOOK = "facebook";

    /**
     * The running account creation task, if any.
     */
    private CreateAccountTask mAuthTask = null;

    public static final String EMAIL = "com.belvator.mobile.EMAIL";
    private String mEmail;


    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    private ViewSwitcher mViewSwitcher;
    private TextView mCreateStatusMessageView;
    private TextView mBirthdateView;
    private String mPassword;
    /**
     * mGender starts as M while mTargetGender starts null; onCreate passes the male radio button
     * through onRadioButtonClicked, which sets both only if that button is checked.
     */
    private String mGender = "M";
    private String mTargetGender;
    /**
     * -1 marks "no birth date chosen" for all three fields; attemptCreateAccount rejects any
     * negative value and the picker fragment falls back to its default. Once set, mMonth is
     * 1-based, so January is 1.
     */
    private int mYear = -1;
    private int mMonth = -1;
    private int mDay = -1;
    /**
     * Shared between onCreate (read back from the application), attemptCreateAccount (filled from
     * the form) and CreateAccountTask (saved on success).
     */
    SignupAccount mAccount;
    FacebookAuth mFacebookAuth;

    private String mFacebookId;

    private TextView caslView;
    private CheckBox caslCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        // Set up the sign-up form.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        caslView = (TextView)findViewById(R.id.casl);
        caslCheckBox = (CheckBox)findViewById(R.id.casl_checkbox);
        mEmailView = (EditText) findViewById(R.id.email);

        mPasswordView = (EditText) findViewById(R.id.password);
        // Submits from the keyboard when the action id matches the button id or is IME_NULL (the
        // enter key); returning true consumes the event, and other actions fall through to default
        // handling.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.create_account_button || id == EditorInfo.IME_NULL) {
                    attemptCreateAccount();
                    return true;
                }
                return false;
            }
        });

        View mLoginFormView = findViewById(R.id.create_account_form);
        View mProgressView = findViewById(R.id.create_account_status);
        // Swaps the form for the status view: showProgress is called before each background task
        // and showContent when it finishes or is cancelled.
        mViewSwitcher = new ViewSwitcher(mLoginFormView, mProgressView);
        mCreateStatusMessageView = (TextView) findViewById(R.id.create_account_status_message);

        mBirthdateView = (TextView) findViewById(R.id.birthdate);

        // Prefills from an account the application already holds, such as one saved by a
        // successful earlier attempt. The year > 1900 test counts as "a date was stored". The
        // stored month is 1-based, so 1990/3/15 builds GregorianCalendar(1990, 2, 15), which is
        // the 15th of March.
        mAccount = BelvatorApplication.getInstance().getSignupAccount();
        if (mAccount != null) {
            mEmail = mAccount.getEmail();
            mPassword = mAccount.getPassword();
            if (mAccount.getYear() > 1900) {
                mYear = mAccount.getYear();
                mMonth = mAccount.getMonth();
                mDay = mAccount.getDay();
                Calendar calendar = new GregorianCalendar(mYear, mMonth - 1, mDay);
                String birthdate = DateFormat.getDateInstance().format(calendar.getTime());
                mBirthdateView.setText(birthdate);
            }
        }
        // TextView.setText treats null as empty text, so the fields stay blank when no account was
        // found.
        mEmailView.setText(mEmail);
        mPasswordView.setText(mPassword);

        Button mCreateAccountButton = (Button) findViewById(R.id.create_account_button);
        mCreateAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptCreateAccount();
            }
        });

        // A serialized FacebookAuth under "facebookAccount" prefills the form;
        // populateFieldsWithFacebookAuth returns at once when that extra is absent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mFacebookAuth = (FacebookAuth) extras.getSerializable("facebookAccount");
            populateFieldsWithFacebookAuth(mFacebookAuth);
            // An access token of a Facebook sign-in (LoginActivity) logs in a connected account or
            // prefills this form.
            String accessToken = extras.getString(Constants.FACEBOOK_ACCESS_TOKEN);
            // The progress view is shown first and hidden again in FacebookLoginTask.onPostExecute
            // or onCancelled.
            if (accessToken != null) {
                mViewSwitcher.showProgress();
                new FacebookLoginTask(accessToken).execute((Void) null);
            }
        }

        mBirthdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(mBirthdateView);
            }
        });

        SpannableString span = new SpannableString(getString(R.string.casl));
        // The spans cover fixed character ranges of the casl string (137–150 and 156–167, end
        // exclusive); setSpan throws if a range passes the text's end, so editing or translating
        // that string must keep these offsets in step.
        span.setSpan(new URLSpan("http://www.heartline.example/privacy-policy.html"), 137, 151, 0);
        span.setSpan(new URLSpan("http://www.heartline.example/terms-of-use.html"), 156, 168, 0);
        // Without LinkMovementMethod the URLSpans are drawn but taps on them do nothing.
        caslView.setMovementMethod(LinkMovementMethod.getInstance());
        caslView.setText(span, TextView.BufferType.SPANNABLE);
        // Syncs mGender and mTargetGender with the male button's initial checked state.
        this.onRadioButtonClicked(findViewById(R.id.male));
    }

    /**
     * Hands the current date fields to the fragment; -1 values make it open at its default date.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = DatePickerFragment.newInstance(mYear, mMonth, mDay);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * A static nested fragment, so the system can recreate it without an outer instance. It finds
     * its date listener by casting the hosting activity, so any host must implement
     * DatePickerDialog.OnDateSetListener.
     */
    public static class DatePickerFragment extends DialogFragment {

        /**
         * Arguments carry the activity's fields as they are: month 1-based, or -1 for all three
         * when unset.
         */
        public static DialogFragment newInstance(int year, int month, int day) {
            Bundle args = new Bundle();
            args.putInt("year", year);
            args.putInt("month", month);
            args.putInt("day", day);

            DialogFragment f = new DatePickerFragment();
            f.setArguments(args);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Default to today's date 18 years ago
            final Calendar c = Calendar.getInstance();
            // The default is today's day and month, 18 years back: year Y opens at the same day of
            // year Y-18.
            int year = c.get(Calendar.YEAR) - 18;
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // A positive stored year overrides the default; -1 fails this test. The month becomes
            // 0-based for the picker, so a stored 3 (March) becomes 2.
            if (getArguments().getInt("year") > 0) {
                year = getArguments().getInt("year");
                month = getArguments().getInt("month") - 1; // 0 based
                day = getArguments().getInt("day");
            }


            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog.OnDateSetListener onDateSetListener =
            (DatePickerDialog.OnDateSetListener)getActivity();

            return new DatePickerDialog(getActivity(), onDateSetListener, year, month, day);
        }


    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker reports a 0-based month, so a picked 11 is stored as mMonth 12 (December),
        // while the Calendar below takes the raw 11.
        mYear = year;
        mMonth = month + 1; // 0 based conversion
        mDay = day;
        Calendar calendar = new GregorianCalendar(year, month, day);
        String birthdate = DateFormat.getDateInstance().format(calendar.getTime());

        mBirthdateView.setText(birthdate);
    }


    /**
     * Attempts to create the account specified by the sign-up form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual attempt is made.
     */
    public void attemptCreateAccount() {
        // Blocks a second submission while a task runs; mAuthTask is cleared again in
        // onPostExecute and onCancelled.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the attempt.
        mEmail = mEmailView.getText().toString();
        mPassword = mPasswordView.getText().toString();
        boolean caslAgree = caslCheckBox.isChecked();

        // Checks run password, then email, then birth date; each failure overwrites focusView, so
        // the last failing field in that order gets focus.
        boolean cancel = false;
        View focusView = null;
        mBirthdateView.setError(null);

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

        // Any one negative field counts as a missing date, though the three are always set
        // together in this code.
        if (mYear < 0 || mMonth < 0 || mDay < 0) {
            mBirthdateView.setError(getString(R.string.error_field_required));
            focusView = mBirthdateView;
            cancel = true;
        }

        // The consent check runs only when every field passed, so the alert never appears
        // alongside field errors, and focusView stays null in that case.
        if (!cancel && !caslAgree) {
            Utils.showAlert(this, R.string.casl_agree);
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt account creation and focus
            // the last form field with an error.
            if (focusView != null)
                focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // create the account.
            mCreateStatusMessageView.setText(R.string.login_progress_signing_in);
            if (mViewSwitcher != null)
                mViewSwitcher.showProgress();
            // The gender pair and the 1-based date are stored on the account too, though the task
            // sends only email and password; the rest travels with the saved account.
            if (mAccount == null) {
                mAccount = new SignupAccount();
            }
            mAccount.setEmail(mEmail);
            mAccount.setPassword(mPassword);
            mAccount.setGender(mGender);
            mAccount.setDay(mDay);
            mAccount.setMonth(mMonth);
            mAccount.setYear(mYear);
            mAccount.setTargetGender(mTargetGender);

            // The task gets the same SignupAccount object, so the session it sets is visible
            // through the activity's mAccount.
            mAuthTask = new CreateAccountTask(mAccount);
            mAuthTask.execute((Void) null);
        }
    }

    /* create new account */
    public class CreateAccountTask extends AsyncTask<Void, Void, UpdateResponse> {

        /**
         * Shadows the activity's mAccount inside the task; both refer to the object passed in.
         */
        SignupAccount mAccount;

        public CreateAccountTask(SignupAccount account) {
            mAccount = account;
        }

        @Override
        protected UpdateResponse doInBackground(Void... params) {
            // create the account with email and password
            UpdateResponse result = BelvatorService.INSTANCE.createAccount(mAccount.getEmail(), mAccount.getPassword());
            try {
                if (result.getSession() != null) {
                    mAccount.setSession(result.getSession());
                }
            } catch (Exception e) {
                Log.e("Error", "", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(final UpdateResponse result) {
            // Cleared first so the user can submit again, whatever the outcome.
            mAuthTask = null;
            if (mViewSwitcher != null)
                mViewSwitcher.showContent();

            // A non-null session means success. The account is stored in the application, where
            // onCreate reads it back, and a FacebookAuth from the extras or the login task goes on
            // to the profile screen.
            if (result.getSession() != null) {
                // create account success
                BelvatorApplication.getInstance().saveSignupAccount(mAccount);
                Intent createProfileIntent = new Intent(getApplicationContext(), CreateProfileActivity.class);
                if (mFacebookAuth != null) {
                    createProfileIntent.putExtra("facebookAccount", mFacebookAuth);
                }
                startActivity(createProfileIntent);
            } else if (result.getErrors() != null) {
                // Only errors for "email" and "password" are shown; other field names are ignored.
                // When both appear, the one that comes later in the list takes focus.
                for (UpdateResponse.FieldError error : result.getErrors()) {
                    if ("email".equals(error.getField())) {
                        mEmailView.setError(error.getAllErrors());
                        mEmailView.requestFocus();
                    }
                    if ("password".equals(error.getField())) {
                        mPasswordView.setError(error.getAllErrors());
                        mPasswordView.requestFocus();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            if (mViewSwitcher != null)
                mViewSwitcher.showContent();
        }
    }

    /**
     * The View parameter matches the click-handler signature, but the view is cast to RadioButton,
     * so only radio buttons may be passed. Each checked button sets one pairing: male M/F, female
     * F/M, woman_in_women F/F, man_in_men M/M. An unchecked button leaves both fields as they
     * were.
     */
    public void onRadioButtonClicked(View view) {
        Utils.hideSoftKeyboard(this);
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.male:
                if (checked) {
                    mGender = "M";
                    mTargetGender = "F";
                }
                break;
            case R.id.female:
                if (checked) {
                    mGender="F";
                    mTargetGender = "M";
                }
                break;
            case R.id.woman_in_women:
                if (checked) {
                    mGender = "F";
                    mTargetGender = "F";
                }
                break;
            case R.id.man_in_men:
                if (checked) {
                    mGender = "M";
                    mTargetGender = "M";
                }
                break;
        }
    }

    /**
     * Logs in with a Facebook access token off the main thread, then either opens the main screen
     * or prefills this form.
     */
    public class FacebookLoginTask extends AsyncTask<Void, Void, FacebookAuth> {

        String mAccessToken;

        public FacebookLoginTask(String accessToken) {
            mAccessToken = accessToken;
        }

        @Override
        protected FacebookAuth doInBackground(Void... params) {
            // A null result from the service makes onPostExecute only hide the progress view.
            return BelvatorService.INSTANCE.login(mAccessToken);
        }

        @Override
        protected void onPostExecute(final FacebookAuth auth) {
            if (mViewSwitcher != null)
                mViewSwitcher.showContent();
            if (auth == null) {
                return;
            }

            // For an unconnected account with an email, the token is stored on the auth object and
            // the form is prefilled. A connected account's credentials are saved in preferences
            // and the service, and the main screen starts with a cleared task, so Back does not
            // return here.
            if (!auth.isConnected()) { // facebook account not connected
                Log.d(TAG, "found facebook account, but it is not connected with heartline");
                if (auth.getFbemail() != null) {
                    auth.setAccessToken(mAccessToken);
                    populateFieldsWithFacebookAuth(auth);
                }
            } else { // already connected with facebook
                Log.d(TAG, "found facebook account and is already connected with heartline");
                BelvatorPreference pref = new BelvatorPreference(getApplicationContext());
                pref.saveLogin(auth.getEmail(), auth.getPassword());
                BelvatorService.INSTANCE.saveLogin(auth.getEmail(), auth.getPassword());

                Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainActivity);
            }
        }

        @Override
        protected void onCancelled() {
            if (mViewSwitcher != null)
                mViewSwitcher.showContent();
        }
    }

    /**
     * Does nothing for null. It fills the email, sets a hidden random password, relabels the
     * button, and keeps the auth object so CreateAccountTask can pass it to the profile screen.
     */
    private void populateFieldsWithFacebookAuth(FacebookAuth facebookAuth) {
        if (facebookAuth == null) return;
        Log.d("checkFB", facebookAuth.getEmail() + facebookAuth.getFbemail());
        mEmailView.setText(facebookAuth.getFbemail());
        // generated password for facebook sign-up, hidden from the user
        String password = new BigInteger(130, new SecureRandom()).toString(32);
        mPasswordView.setText(password.length() > 8 ? password.substring(0,8) : password);
        mPasswordView.setVisibility(View.GONE);
        Button mCreateAccountButton = (Button) findViewById(R.id.create_account_button);
        mCreateAccountButton.setText("Next");

        mFacebookAuth = facebookAuth;

        // prefil gender
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.gender);
        // Only "male" and "female" are mapped; any other value keeps the current pairing.
        // RadioGroup.check changes the selection without a click, so the fields are set here
        // directly.
        if (mFacebookAuth.getFbgender() != null) {
            if ("male".equals(mFacebookAuth.getFbgender())) {
                mGender = "M";
                mTargetGender = "F";
                radioGroup.check(R.id.male);
            } else if ("female".equals(mFacebookAuth.getFbgender())) {
                mGender = "F";
                mTargetGender = "M";
                radioGroup.check(R.id.female);
            }
        }
        if (mFacebookAuth.getFbbirthday() != null) {
            String fbbirthday = mFacebookAuth.getFbbirthday();
            if (fbbirthday != null) {
                // birthday format is month/day/year
                String[] birthdays = fbbirthday.split("/");
                // The split must yield at least three parts, read as month, day, year.
                // "03/15/1990" gives mMonth 3, mDay 15, mYear 1990, and the Calendar gets month 2.
                // A value with fewer parts, such as "03/15", leaves the date unset.
                if (birthdays != null && birthdays.length > 2) {
                    mMonth = Integer.parseInt(birthdays[0]);
                    mYear = Integer.parseInt(birthdays[2]);
                    mDay = Integer.parseInt(birthdays[1]);
                    Calendar calendar = new GregorianCalendar(mYear, mMonth - 1, mDay);
                    String birthdate = DateFormat.getDateInstance().format(calendar.getTime());
                    mBirthdateView.setText(birthdate);
                }
            }
        }
    }


}
