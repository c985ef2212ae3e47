/*
 * Collects the sign-up profile into the SignupAccount that step one left on the application
 * object, checks the two required fields, and runs CreateProfileTask, which saves the profile and
 * then logs in off the main thread. A picked picture is copied into the cache directory and only
 * attached to the account; it is uploaded after the login succeeds. mProfileTask serves as the
 * busy flag: it is set when the task starts and cleared when it finishes or is cancelled, and
 * while it is set further submits are ignored. Server errors are mapped back onto the matching
 * fields; a successful login stores the credentials and ends in MainActivity.
 */
package com.belvator.mobile.ui.signup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvator.mobile.R;
import com.belvator.mobile.common.Utils;
import com.belvator.mobile.common.ViewSwitcher;
import com.belvator.mobile.service.BelvatorPreference;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.Photo;
import com.belvator.mobile.service.SignupAccount;
import com.belvator.mobile.service.Token;
import com.belvator.mobile.service.UpdateResponse;
import com.belvator.mobile.task.BaseTask;
import com.belvator.mobile.task.SavePictureTask;
import com.belvator.mobile.ui.BelvatorApplication;
import com.belvator.mobile.ui.Constants;
import com.belvator.mobile.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Step two of sign-up: the profile of the account that CreateAccountActivity created and saved with
 * its session. On success it logs in with the new account, uploads the picture if one was chosen
 * and opens MainActivity.
 */
public class CreateProfileActivity extends AppCompatActivity {

    private static final String TAG = "CreateProfileActivity";

    /**
     * Request code of the picture picker, matched in onActivityResult before its result is read.
     */
    private static final int PICK_PICTURE_REQUEST = 1;

    /**
     * The running profile creation task, if any.
     */
    private CreateProfileTask mProfileTask = null;

    /**
     * The same object step one filled; this form's values and the picture are written into it, so
     * a retry resends the earlier picture unless another is picked.
     */
    private SignupAccount mAccount;

    // UI references.
    private EditText mNicknameView;
    private EditText mOpeningLineView;
    private EditText mPostalCodeView;
    private CheckBox mCasualDatesView;
    private CheckBox mRelationshipView;
    private CheckBox mLongTermView;
    private CheckBox mFriendsView;
    private CheckBox mHookupsView;
    private ImageView mPictureView;
    private ViewSwitcher mViewSwitcher;
    private TextView mCreateStatusMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The account saved by step one, with the session of the new account.
        mAccount = BelvatorApplication.getInstance().getSignupAccount();

        mNicknameView = (EditText) findViewById(R.id.nickname);
        mOpeningLineView = (EditText) findViewById(R.id.opening_line);
        mPostalCodeView = (EditText) findViewById(R.id.postal_code);
        mCasualDatesView = (CheckBox) findViewById(R.id.casual_dates);
        mRelationshipView = (CheckBox) findViewById(R.id.relationship);
        mLongTermView = (CheckBox) findViewById(R.id.long_term);
        mFriendsView = (CheckBox) findViewById(R.id.friends);
        mHookupsView = (CheckBox) findViewById(R.id.hookups);
        mPictureView = (ImageView) findViewById(R.id.picture);

        findViewById(R.id.picture_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for any content of an image type; the pick comes back through
                // onActivityResult with PICK_PICTURE_REQUEST.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PICTURE_REQUEST);
            }
        });

        findViewById(R.id.create_profile_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptCreateProfile();
            }
        });

        View createProfileFormView = findViewById(R.id.create_profile_form);
        View progressView = findViewById(R.id.create_profile_status);
        mViewSwitcher = new ViewSwitcher(createProfileFormView, progressView);
        mCreateStatusMessageView = (TextView) findViewById(R.id.create_profile_status_message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request or a result without a content URI leaves the account's
        // picture as it was.
        if (requestCode != PICK_PICTURE_REQUEST || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The chosen picture is copied to a file of the app, which is uploaded after the login.
        File picture = new File(getCacheDir(), "signup_picture.jpeg");
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            // The file name is fixed and FileOutputStream truncates it, so a later pick replaces
            // an earlier one in place.
            OutputStream out = new FileOutputStream(picture);
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream, ending the loop; each pass writes only the
            // count bytes read, so the last, shorter chunk is copied exactly.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            out.close();
            // Set only after the whole copy succeeded; an IOException skips this and the preview,
            // leaving both as they were.
            mAccount.setPicture(picture);
            mPictureView.setImageBitmap(BitmapFactory.decodeFile(picture.getPath()));
        } catch (IOException e) {
            Log.e(TAG, "picture not read", e);
        }
    }

    /**
     * Attempts to create the profile of the form. A missing nickname or postal code is shown on
     * the form and no actual attempt is made.
     */
    public void attemptCreateProfile() {
        // A task still running means a submit is in progress, so the tap is ignored.
        if (mProfileTask != null) {
            return;
        }

        // Reset errors.
        mNicknameView.setError(null);
        mOpeningLineView.setError(null);
        mPostalCodeView.setError(null);

        String nickname = mNicknameView.getText().toString();
        String postalCode = mPostalCodeView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Postal code is checked before nickname, so when both are empty both show errors but
        // focus lands on the nickname, the last focusView assigned.
        if (TextUtils.isEmpty(postalCode)) {
            mPostalCodeView.setError(getString(R.string.error_field_required));
            focusView = mPostalCodeView;
            cancel = true;
        }

        if (TextUtils.isEmpty(nickname)) {
            mNicknameView.setError(getString(R.string.error_field_required));
            focusView = mNicknameView;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            mAccount.setNickname(nickname);
            // The opening line is optional and sent as typed, even when empty.
            mAccount.setOpeningLine(mOpeningLineView.getText().toString());
            mAccount.setPostalCode(postalCode);
            // Each goal box is sent as 1 when checked and 0 otherwise.
            mAccount.setCasualDates(mCasualDatesView.isChecked() ? 1 : 0);
            mAccount.setRelationship(mRelationshipView.isChecked() ? 1 : 0);
            mAccount.setLongTerm(mLongTermView.isChecked() ? 1 : 0);
            mAccount.setFriends(mFriendsView.isChecked() ? 1 : 0);
            mAccount.setHookups(mHookupsView.isChecked() ? 1 : 0);

            mCreateStatusMessageView.setText(R.string.login_progress_signing_in);
            // The form stays hidden until onPostExecute or onCancelled shows it again.
            mViewSwitcher.showProgress();
            mProfileTask = new CreateProfileTask(mAccount);
            mProfileTask.execute((Void) null);
        }
    }

    /**
     * Saves the profile with the session of step one, then logs in with the new account.
     */
    public class CreateProfileTask extends AsyncTask<Void, Void, UpdateResponse> {

        /**
         * Separate from the activity's field of the same name; both hold the same account when the
         * task is started by attemptCreateProfile.
         */
        SignupAccount mAccount;
        /**
         * Stays null unless the profile saved without errors, which onPostExecute relies on to
         * tell a failed login from none tried.
         */
        Token mToken;

        public CreateProfileTask(SignupAccount account) {
            mAccount = account;
        }

        @Override
        protected UpdateResponse doInBackground(Void... params) {
            UpdateResponse result = BelvatorService.INSTANCE.createProfile(mAccount);
            // The login is tried only after a save with no errors, still on the background thread.
            if (result.getErrors() == null) {
                mToken = BelvatorService.INSTANCE.login(mAccount.getEmail(), mAccount.getPassword());
            }
            return result;
        }

        @Override
        protected void onPostExecute(final UpdateResponse result) {
            // Cleared first so that, whichever branch follows, the form accepts another submit.
            mProfileTask = null;
            mViewSwitcher.showContent();

            if (result.getErrors() != null) {
                // Errors of the fields of this form show beside them; others, such as the age of
                // step one, as a message.
                for (UpdateResponse.FieldError error : result.getErrors()) {
                    // With several field errors each sets its own field, and the last requestFocus
                    // decides where the cursor ends.
                    if ("nickname".equals(error.getField())) {
                        mNicknameView.setError(error.getAllErrors());
                        mNicknameView.requestFocus();
                    } else if ("openingLine".equals(error.getField())) {
                        mOpeningLineView.setError(error.getAllErrors());
                        mOpeningLineView.requestFocus();
                    } else if ("postalCode".equals(error.getField())) {
                        mPostalCodeView.setError(error.getAllErrors());
                        mPostalCodeView.requestFocus();
                    } else {
                        Toast.makeText(CreateProfileActivity.this, error.getAllErrors(), Toast.LENGTH_LONG).show();
                    }
                }
            } else if (mToken == null || !mToken.isValid()) {
                // Reached when the profile saved but the login returned no token or an invalid
                // one.
                Utils.showAlert(CreateProfileActivity.this, R.string.error_create_profile);
            } else {
                // The new login is stored in preferences and in the service before the upload or
                // MainActivity starts.
                new BelvatorPreference(getApplicationContext()).saveLogin(mAccount.getEmail(), mAccount.getPassword());
                BelvatorService.INSTANCE.saveLogin(mAccount.getEmail(), mAccount.getPassword());

                if (mAccount.getPicture() != null) {
                    // MainActivity opens once the picture is the profile's.
                    SavePictureTask savePictureTask = new SavePictureTask(Photo.Type.PROFILE);
                    savePictureTask.setOnPostExecuteListener(new BaseTask.OnPostExecuteListener<Void>() {
                        @Override
                        public void onFinish(Void result) {
                            openMainActivity();
                        }
                    });
                    // The cached copy made in onActivityResult is the file uploaded.
                    savePictureTask.execute(mAccount.getPicture());
                } else {
                    openMainActivity();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Resets the busy flag and the views as onPostExecute does, so a cancelled attempt can
            // be retried.
            mProfileTask = null;
            mViewSwitcher.showContent();
        }
    }

    private void openMainActivity() {
        // CLEAR_TASK below only takes effect together with NEW_TASK, which also lets the start
        // come from the application context.
        Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
        mainActivity.putExtra(Constants.Extra.JUST_FINISHED_SIGNUP, true);
        // Clearing the task keeps Back from returning to the sign-up screens.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivity);
    }
}
