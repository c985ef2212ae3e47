/*
 * Walks the two-step sign-up that starts from the login screen. createAccount fills
 * CreateAccountActivity with an email, the password, female, a birth date and the casl checkbox,
 * then builds the CreateProfileActivity it starts. Each test then fills or submits the profile
 * form. The checks cover the MainActivity intent and stored login after success, the profile the
 * server saved, where form and server errors appear, and how a SignupAccount saved in
 * BelvatorApplication prefills step one.
 */
package com.belvator.mobile.ui.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belvator.mobile.BackendTestCase;
import com.belvator.mobile.R;
import com.belvator.mobile.service.BelvatorPreference;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyProfile;
import com.belvator.mobile.service.SignupAccount;
import com.belvator.mobile.ui.BelvatorApplication;
import com.belvator.mobile.ui.Constants;
import com.belvator.mobile.ui.LoginActivity;
import com.belvator.mobile.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;

public class CreateProfileActivityTest extends BackendTestCase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Step one from the login screen's link, for a woman of the given birth year. */
    private CreateProfileActivity createAccount(String email, int birthYear) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.create_account_button).performClick();
        CreateAccountActivity step1 = Robolectric.buildActivity(CreateAccountActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(step1, R.id.email, email);
        type(step1, R.id.password, PASSWORD);
        step1.findViewById(R.id.female).performClick();
        // Called directly instead of through a date picker. Months in this callback count from 0,
        // so 3 is April; only the year is checked later.
        step1.onDateSet(null, birthYear, 3, 17);
        ((CheckBox) step1.findViewById(R.id.casl_checkbox)).setChecked(true);
        step1.findViewById(R.id.create_account_button).performClick();
        // runTasks lets account creation finish before the next started activity is read.
        runTasks();

        Intent next = shadowOf(step1).getNextStartedActivity();
        assertEquals(CreateProfileActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CreateProfileActivity.class, next).setup().get();
    }

    @Test
    public void signsUpInTwoStepsWithAPictureAndOpensMainActivity() {
        // nanoTime makes each run's email differ, so a backend that keeps accounts between tests
        // is not asked to create one twice.
        String email = "paula." + System.nanoTime() + "@test.example";
        CreateProfileActivity step2 = createAccount(email, 1990);
        type(step2, R.id.nickname, "Paula");
        type(step2, R.id.opening_line, "Hi there");
        type(step2, R.id.postal_code, "10001");
        step2.findViewById(R.id.long_term).performClick();

        step2.findViewById(R.id.picture_button).performClick();
        // The picture button must ask with ACTION_GET_CONTENT. The test answers by registering
        // bytes for a content Uri with the shadow content resolver and returning that Uri with
        // RESULT_OK.
        ShadowActivity.IntentForResult pick = shadowOf(step2).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picture = Uri.parse("content://media/picture/1");
        shadowOf(step2.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream("a picture".getBytes()));
        shadowOf(step2).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));

        step2.findViewById(R.id.create_profile_button).performClick();
        runTasks();

        Intent main = shadowOf(step2).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The sign-up flag must be set on the intent, and CLEAR_TASK drops the sign-up screens
        // from the back stack.
        assertEquals(true, main.getBooleanExtra(Constants.Extra.JUST_FINISHED_SIGNUP, false));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The stored login is the email, so later starts have an account to use.
        assertEquals(email, new BelvatorPreference(step2).getLogin());

        MyProfile profile = BelvatorService.INSTANCE.getMyProfile();
        assertEquals("Paula", profile.getNickname());
        assertEquals("Hi there", profile.getOpeningline());
        assertEquals(1990, profile.getBirthYear());
        // Only long_term was tapped, so that extra is 1 and hookups stays 0.
        assertEquals(1, profile.getProfileExtra().getLongTerm());
        assertEquals(0, profile.getProfileExtra().getHookups());
        assertNotNull(profile.getPicture());
    }

    @Test
    public void fieldErrorsShowBesideTheirFields() {
        CreateProfileActivity step2 = createAccount("quinn." + System.nanoTime() + "@test.example", 1990);
        type(step2, R.id.postal_code, "10001");
        step2.findViewById(R.id.create_profile_button).performClick();
        // refused on the form before any call
        assertEquals(step2.getString(R.string.error_field_required), ((TextView) step2.findViewById(R.id.nickname)).getError());

        // a blank nickname passes the form; the server's error shows beside it
        type(step2, R.id.nickname, "   ");
        step2.findViewById(R.id.create_profile_button).performClick();
        runTasks();
        // The error text comes from the server's reply. The postal code gets none, so only the
        // field named in the reply is marked.
        assertEquals("Please enter a nickname.", ((TextView) step2.findViewById(R.id.nickname)).getError().toString());
        assertNull(((TextView) step2.findViewById(R.id.postal_code)).getError());
        // No activity is started, so sign-up stays on step two after the error.
        assertNull(shadowOf(step2).getNextStartedActivity());
    }

    @Test
    public void storedSignupAccountPrefillsStepOne() {
        SignupAccount account = new SignupAccount();
        account.setEmail("stored@test.example");
        account.setPassword("stored12");
        // A SignupAccount saved in the application before step one opens is read by
        // CreateAccountActivity to fill its email and password.
        BelvatorApplication.getInstance().saveSignupAccount(account);

        CreateAccountActivity step1 = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        assertEquals("stored@test.example", ((TextView) step1.findViewById(R.id.email)).getText().toString());
        assertEquals("stored12", ((TextView) step1.findViewById(R.id.password)).getText().toString());
    }
}
