/*
 * Drives LoginActivity under Robolectric against the backend the base test case provides. It
 * covers password sign-in, form checks, stored credentials, the password reset on
 * FacebookUserActivity, and Facebook sign-in through CreateAccountActivity. Each test builds a
 * fresh activity with open, types into the form and clicks. It then reads back field errors, the
 * next started intent, the saved preference and the BelvatorService singleton. The activity in
 * mActivity is replaced on every open, and nextStarted consumes started intents one at a time, so
 * each check sees only what the latest step started.
 */
package com.belvator.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvator.mobile.BackendTestCase;
import com.belvator.mobile.R;
import com.belvator.mobile.service.BelvatorPreference;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.ui.signup.CreateAccountActivity;
import com.belvator.mobile.ui.signup.CreateProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends BackendTestCase {

    /**
     * Both flags as one mask. assertMainActivity ANDs the intent's flags with it, so other flags
     * may be present but both of these must be set: NEW_TASK alone gives a result that differs
     * from the mask and fails.
     */
    private static final int NEW_CLEAR_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    /**
     * The activity under test, replaced by each call to open; type, error and nextStarted always
     * act on the latest one.
     */
    private LoginActivity mActivity;

    /**
     * Builds the activity through setup (create, start, resume, visible). A null email skips
     * typing and leaves the form exactly as the activity filled it itself, which the stored-login
     * test relies on; the password is typed only together with an email.
     */
    private void open(String email, String password) {
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (email != null) {
            type(R.id.email, email);
            type(R.id.password, password);
        }
    }

    private void type(int id, String text) {
        ((EditText) mActivity.findViewById(id)).setText(text);
    }

    /**
     * Returns the error shown on the field, or null when none is set, so tests can assert both a
     * message and its absence.
     */
    private CharSequence error(int id) {
        return ((EditText) mActivity.findViewById(id)).getError();
    }

    /**
     * The shadow hands out each started intent once, so a later call returns the next one or null;
     * assertNull on it means nothing was started.
     */
    private Intent nextStarted() {
        return shadowOf(mActivity).getNextStartedActivity();
    }

    /**
     * Compares the target class by name and checks the task flags, so the started screen must both
     * be MainActivity and replace the back stack.
     */
    private static void assertMainActivity(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(NEW_CLEAR_TASK, intent.getFlags() & NEW_CLEAR_TASK);
    }

    @Test
    public void logsInAndOpensMainActivityClearingTheTask() {
        String email = signUp("Lena");
        // The password is checked later against the service singleton, and the email against the
        // saved preference, so a sign-in must set both the in-memory session and the stored login.
        open(email, PASSWORD);
        mActivity.findViewById(R.id.sign_in_button).performClick();
        runTasks();

        assertMainActivity(nextStarted());
        assertEquals(email, new BelvatorPreference(mActivity).getLogin());
        assertEquals(PASSWORD, BelvatorService.INSTANCE.getPassword());
        assertNotNull(BelvatorService.INSTANCE.getSession());
    }

    @Test
    public void wrongPasswordShowsTheErrorOnTheForm() {
        // A real account with the wrong password: the error must land on the password field, no
        // screen may start and no login may be saved.
        open(signUp("Mia"), "wrong123");
        mActivity.findViewById(R.id.sign_in_button).performClick();
        runTasks();

        assertEquals(mActivity.getString(R.string.error_incorrect_password), error(R.id.password));
        assertNull(nextStarted());
        assertNull(new BelvatorPreference(mActivity).getLogin());
    }

    @Test
    public void emptyOrMalformedFieldsAreRefusedBeforeAnyCall() {
        // First round: only the email is empty, so only the email field is expected to carry an
        // error.
        open("", PASSWORD);
        mActivity.findViewById(R.id.sign_in_button).performClick();
        assertEquals(mActivity.getString(R.string.error_field_required), error(R.id.email));

        // Second round, on the same activity: a malformed email and an empty password must both be
        // flagged at once, each with its own message.
        type(R.id.email, "no-at-sign");
        type(R.id.password, "");
        mActivity.findViewById(R.id.sign_in_button).performClick();
        assertEquals(mActivity.getString(R.string.error_invalid_email), error(R.id.email));
        assertEquals(mActivity.getString(R.string.error_field_required), error(R.id.password));

        // Letting queued work run after the clicks shows none was queued: the progress view stays
        // gone, no session exists and nothing started.
        runTasks();
        assertEquals(View.GONE, mActivity.findViewById(R.id.login_status).getVisibility());
        assertNull(BelvatorService.INSTANCE.getSession());
        assertNull(nextStarted());
    }

    @Test
    public void storedLoginPrefillsTheFormAndStoredCredentialsGoStraightOn() {
        String email = signUp("Nora");
        BelvatorPreference preference = new BelvatorPreference(RuntimeEnvironment.getApplication());
        // as a logout leaves it: the email only
        preference.saveLogin(email, "");
        open(null, null);
        assertEquals(email, ((TextView) mActivity.findViewById(R.id.email)).getText().toString());
        runTasks();
        assertNull(nextStarted());

        // With the password saved as well, opening alone reaches MainActivity with no click.
        preference.saveLogin(email, PASSWORD);
        open(null, null);
        runTasks();
        assertMainActivity(nextStarted());
    }

    @Test
    public void forgotPasswordSendsTheResetAndReturnsToLogin() {
        String email = signUp("Olga");
        // The email typed on the login screen is carried to the reset screen as EXTRA_EMAIL; the
        // password is left empty because the reset does not need it.
        open(email, "");
        mActivity.findViewById(R.id.forgot_password_button).performClick();
        Intent reset = nextStarted();
        assertEquals(email, reset.getStringExtra(FacebookUserActivity.EXTRA_EMAIL));

        FacebookUserActivity resetActivity = Robolectric.buildActivity(FacebookUserActivity.class, reset).setup().get();
        resetActivity.findViewById(R.id.forgot_password_button).performClick();
        runTasks();
        // The reset answers with a dialog; confirming it sends the member back to LoginActivity.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Your password has been sent. Please check your email.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
        assertEquals(LoginActivity.class.getName(), shadowOf(resetActivity).getNextStartedActivity().getComponent().getClassName());

        // an empty email is asked for beside the field, and nothing is sent
        ((EditText) resetActivity.findViewById(R.id.email)).setText("");
        resetActivity.findViewById(R.id.forgot_password_button).performClick();
        runTasks();
        assertEquals("Email address is required", ((EditText) resetActivity.findViewById(R.id.email)).getError().toString());
        // The latest dialog is still the earlier one, which shows an empty email raised no new
        // dialog and only set the field error.
        assertEquals(dialog, ShadowAlertDialog.getLatestDialog());

        // an unknown email keeps the member on the reset screen
        ((EditText) resetActivity.findViewById(R.id.email)).setText("nobody@test.example");
        resetActivity.findViewById(R.id.forgot_password_button).performClick();
        runTasks();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Please enter the email address set up on your profile.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
        // After the dialog for an unknown email is confirmed, nothing is started, so the reset
        // screen stays open.
        assertNull(shadowOf(resetActivity).getNextStartedActivity());
    }

    /** Runs the Facebook sign-in for the identity typed, through CreateAccountActivity. */
    private CreateAccountActivity facebookLogin(String identity) {
        open(identity, "");
        mActivity.findViewById(R.id.facebook_login_button).performClick();
        Intent intent = nextStarted();
        assertEquals(CreateAccountActivity.class.getName(), intent.getComponent().getClassName());
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class, intent).setup().get();
        runTasks();
        return activity;
    }

    @Test
    public void facebookConnectedAccountLogsIn() {
        // a member of the seed: her Facebook identity is linked by her email
        CreateAccountActivity activity = facebookLogin("carla@example.com");

        // A linked member goes straight on to MainActivity, and the service and preference hold
        // the member's seed email and password.
        assertMainActivity(shadowOf(activity).getNextStartedActivity());
        assertEquals("carla@example.com", BelvatorService.INSTANCE.getEmail());
        assertEquals("carla123", BelvatorService.INSTANCE.getPassword());
        assertEquals("carla@example.com", new BelvatorPreference(activity).getLogin());
    }

    @Test
    public void facebookUnconnectedAccountPrefillsTheSignup() {
        // An unlinked identity starts nothing and instead shows the sign-up form prefilled from
        // the typed parts, with the password field hidden.
        CreateAccountActivity activity = facebookLogin("newbie@test.example:female:04/17/1990");

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("newbie@test.example", ((TextView) activity.findViewById(R.id.email)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.password).getVisibility());
        assertTrue(((RadioButton) activity.findViewById(R.id.female)).isChecked());
        assertTrue(((TextView) activity.findViewById(R.id.birthdate)).getText().toString().contains("1990"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.create_account_form).getVisibility());
    }

    @Test
    public void aFacebookSignUpSignsInWithFacebookAgain() {
        // nanoTime makes the email unique per run, so the sign-up never meets an account from an
        // earlier run.
        String email = "joiner" + System.nanoTime() + "@test.example";
        CreateAccountActivity signUp = facebookLogin(email + ":female:04/17/1990");
        ((CheckBox) signUp.findViewById(R.id.casl_checkbox)).setChecked(true);
        signUp.findViewById(R.id.create_account_button).performClick();
        runTasks();
        assertEquals(CreateProfileActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());

        // A second Facebook sign-in with the same email now finds the linked account and reaches
        // MainActivity.
        assertMainActivity(shadowOf(facebookLogin(email)).getNextStartedActivity());
        assertEquals(email, BelvatorService.INSTANCE.getEmail());
    }
}
