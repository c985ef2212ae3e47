/*
 * A single test that shows the search help over a LoginActivity for a member who has just signed
 * up, and expects the new-member welcome header and that okay closes the dialog.
 */
package com.belvator.mobile.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belvator.mobile.BackendTestCase;
import com.belvator.mobile.R;
import com.belvator.mobile.common.Utils;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.ui.Constants;
import com.belvator.mobile.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class WelcomeDialogTest extends BackendTestCase {

    @Test
    public void searchHelpWelcomesTheNewMemberUntilOkay() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // JUST_FINISHED_SIGNUP set to true in the passed intent is what selects the new-member
        // header.
        Intent main = new Intent().putExtra(Constants.Extra.JUST_FINISHED_SIGNUP, true);
        Utils.showHelp(Type.RunnerType.SEARCH, activity.getSupportFragmentManager(), main);
        // Idling the main looper lets the dialog fragment be committed and shown before
        // ShadowDialog reads the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.welcome_header_new_member),
                ((TextView) dialog.findViewById(R.id.welcome_header)).getText().toString());
        dialog.findViewById(R.id.okay_button).performClick();
        assertFalse(dialog.isShowing());
    }
}
