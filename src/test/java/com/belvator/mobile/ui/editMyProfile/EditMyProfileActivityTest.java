/*
 * Robolectric tests for the profile editor. Each signs up and logs in a member, opens
 * EditMyProfileActivity, finds a field's row in its ListView by EditItem.Type, taps it and works
 * the dialog it opens, then reads the stored profile back through server(). Nickname and
 * relationship type are expected to finish the activity as soon as their dialog is confirmed.
 * Height and birth date are saved only on leaving through the save-or-exit dialog.
 */
package com.belvator.mobile.ui.editMyProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belvator.mobile.BackendTestCase;
import com.belvator.mobile.R;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class EditMyProfileActivityTest extends BackendTestCase {

    private EditMyProfileActivity open() {
        // setupActivity takes the activity through create, start and resume; runTasks then lets
        // the profile load finish so the list has an adapter.
        EditMyProfileActivity activity = Robolectric.setupActivity(EditMyProfileActivity.class);
        runTasks();
        return activity;
    }

    /** The row of that field as the list shows it. */
    private static View row(EditMyProfileActivity activity, EditItem.Type type) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Builds the row through the adapter rather than looking among the list's children, so a
        // row is found even if the list has not laid it out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((EditItem) list.getAdapter().getItem(i)).getType() == type) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        // No row of that type: the test fails with the type as its message.
        throw new AssertionError(type);
    }

    private static String value(EditMyProfileActivity activity, EditItem.Type type) {
        return ((TextView) row(activity, type).findViewById(R.id.value)).getText().toString();
    }

    /** Taps the field's row and returns the dialog it opens. */
    private <T extends Dialog> T edit(EditMyProfileActivity activity, EditItem.Type type) {
        row(activity, type).performClick();
        runTasks();
        // The unchecked cast lets the caller choose the dialog class; a wrong choice fails with a
        // ClassCastException where the result is assigned.
        return (T) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tagDialog")).getDialog();
    }

    /** Leaves the editor through its save-or-exit dialog, picking Save. */
    private void saveAndLeave(EditMyProfileActivity activity) {
        activity.onBackPressed();
        runTasks();
        // Back opens a dialog tagged "dialog"; its item 0 is Save.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        shadowOf(dialog).clickOnItem(0);
        runTasks();
        assertTrue(activity.isFinishing());
    }

    private static MyProfile server() {
        // The service's copy of the profile is cleared first, so the next read comes from the
        // server and not from what the editor left behind.
        BelvatorService.INSTANCE.clearMyProfile();
        return BelvatorService.INSTANCE.getMyProfile();
    }

    @Test
    public void aNewNicknameIsSavedAndShownWhenReloaded() {
        logIn(signUp("Nina"));
        EditMyProfileActivity activity = open();
        assertEquals("Nina", value(activity, EditItem.Type.NICKNAME));

        AlertDialog dialog = edit(activity, EditItem.Type.NICKNAME);
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Ninette");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        runTasks();
        // Confirming the nickname dialog alone is expected to save and close the editor, with no
        // save-or-exit step.
        assertTrue(activity.isFinishing());
        assertEquals("Ninette", server().getNickname());
        assertEquals("Ninette", value(open(), EditItem.Type.NICKNAME));
    }

    @Test
    public void aRotationDuringTheLoadLoadsTheProfileAgain() {
        logIn(signUp("Rosa"));
        ActivityController<EditMyProfileActivity> controller = Robolectric.buildActivity(EditMyProfileActivity.class).setup();
        // The rotation comes before runTasks, while the first load is still pending, so the
        // recreated activity must load and show the profile itself.
        controller.recreate();
        runTasks();
        assertEquals("Rosa", value(controller.get(), EditItem.Type.NICKNAME));
    }

    @Test
    public void aFailedLoadLeavesNothingToEditAndBackCloses() {
        logIn(signUp("Lost"));
        EditMyProfileActivity activity = Robolectric.setupActivity(EditMyProfileActivity.class);
        // The pending load runs with the backend unreachable: the list keeps no adapter, and back
        // then closes at once instead of offering to save.
        offline(this::runTasks);
        assertNull(((ListView) activity.findViewById(android.R.id.list)).getAdapter());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewHeightIsSavedOnLeaving() {
        logIn(signUp("Tall"));
        EditMyProfileActivity activity = open();
        AlertDialog dialog = edit(activity, EditItem.Type.HEIGHT);
        ((NumberPicker) dialog.findViewById(R.id.feet)).setValue(6);
        ((NumberPicker) dialog.findViewById(R.id.inch)).setValue(1);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        runTasks();
        assertEquals("6' 1\"", value(activity, EditItem.Type.HEIGHT));

        saveAndLeave(activity);
        // 6 ft 1 in is 6 × 30.48 + 2.54 = 185.42 cm, stored as 185.
        assertEquals(185, server().getHeightCm());
        assertEquals("6' 1\"", value(open(), EditItem.Type.HEIGHT));
    }

    @Test
    public void aNewBirthDateIsSavedOnLeaving() {
        logIn(signUp("Born"));
        EditMyProfileActivity activity = open();
        DatePickerDialog dialog = edit(activity, EditItem.Type.AGE);
        // DatePicker months count from 0, so 2 is March and the server is expected to store month
        // 3.
        dialog.updateDate(1980, 2, 4);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        runTasks();

        saveAndLeave(activity);
        MyProfile saved = server();
        assertEquals(1980, saved.getBirthYear());
        assertEquals(3, saved.getBirthMonth());
        assertEquals(4, saved.getBirthDay());
        assertEquals(Integer.toString(saved.getAge()), value(open(), EditItem.Type.AGE));
    }

    @Test
    public void aPostalCodeTheServerRefusesShowsItsErrorBesideTheField() {
        logIn(signUp("Lost"));
        EditMyProfileActivity activity = open();
        AlertDialog dialog = edit(activity, EditItem.Type.LOCATION);
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("XYZ");
        // no place is found for it here, so Set takes the code as typed
        dialog.findViewById(R.id.verify).performClick();
        runTasks();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.error_result).getVisibility());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        runTasks();

        TextView error = (TextView) row(activity, EditItem.Type.LOCATION).findViewById(R.id.error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(error.getText().toString(), error.getText().toString().contains("postal code"));
        // The server refuses the code: its message appears under the row and the stored code stays
        // the earlier 10001.
        assertEquals("10001", server().getZipcode());
    }
    @Test
    public void aRelationshipTypeAddedInTheMultipleChoiceIsSaved() {
        logIn(signUp("Seeker"));
        EditMyProfileActivity activity = open();
        AlertDialog dialog = edit(activity, EditItem.Type.RELATIONSHIP_TYPE);
        ListView choices = dialog.getListView();
        // Checks item 3 of the multiple-choice list; the saved [0, 3] shows item 0 was already
        // chosen, and the row then reads "Dating, Friends".
        choices.performItemClick(choices.getAdapter().getView(3, null, choices), 3, 3);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        runTasks();
        assertTrue(activity.isFinishing());
        assertEquals("[0, 3]", server().getProfileExtra().getLookingFor().toString());
        assertEquals("Dating, Friends", value(open(), EditItem.Type.RELATIONSHIP_TYPE));
    }
}
