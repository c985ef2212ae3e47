/*
 * Tests the own-profile screen with Robolectric against the backend that BackendTestCase provides.
 * It reaches that screen in two ways: as the main screen's menu page, and as MyProfileActivity on
 * its own. The helpers open the screen and call runTasks so queued loads finish, read text views
 * from a page, and act as the gallery picker. upload clicks a view, checks that a GET_CONTENT
 * chooser was started for a result, answers it with a temp file and lets the upload run. The tests
 * check the photo counters, the type the server stores for a picked photo, and that returning from
 * the editor or the photo manager reloads the page.
 */
package com.belvator.mobile.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.belvator.mobile.BackendTestCase;
import com.belvator.mobile.R;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyProfile;
import com.belvator.mobile.service.Photo;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.ui.Constants;
import com.belvator.mobile.ui.MainActivity;
import com.belvator.mobile.ui.editMyProfile.EditMyProfileActivity;
import com.belvator.mobile.ui.editMyProfile.ManagePhotosActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class MyProfileFragmentTest extends BackendTestCase {

    /**
     * The fragment must already have its view here; before its view is created, getView returns
     * null and the cast call fails.
     */
    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private MyProfileActivity openMyProfile() {
        // setupActivity takes the activity through create, start and resume. runTasks then lets
        // the loads it queued finish, so the returned screen already shows server data.
        MyProfileActivity activity = Robolectric.setupActivity(MyProfileActivity.class);
        runTasks();
        return activity;
    }

    private static File picture() throws Exception {
        // Each call makes a new temp file holding three bytes, which is enough content to upload.
        File file = File.createTempFile("picked", ".jpeg");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        return file;
    }

    /** Taps the view, answers the picker it opens with a picked file, and runs the upload. */
    private void upload(Activity activity, Fragment page, int id) throws Exception {
        page.getView().findViewById(id).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The click must start a chooser. The GET_CONTENT intent sits inside the chooser's
        // EXTRA_INTENT, so the action is read from there and not from the outer intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Answers the started intent with RESULT_OK and the file's uri as the pick. runTasks then
        // lets the upload and the reload finish before the caller reads any counter.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        runTasks();
    }

    @Test
    public void myProfileShowsMeAndTheUploadedPhotosInMyPhotos() throws Exception {
        logIn(signUp("Mira"));
        MainActivity main = openMain();
        pick(main, Constants.MYPROFILE_MENU_ITEM_ID);
        // Index 0 under the my-profile menu item is the own-profile page.
        Fragment page = page(main, Constants.MYPROFILE_MENU_ITEM_ID, 0);
        assertEquals("Mira", text(page, R.id.my_profile_nickname));
        assertEquals("USA 10001", text(page, R.id.my_profile_location));
        // A new account has no photos yet, so the counter starts at 0.
        assertEquals("Public photos (0)", text(page, R.id.public_photos));

        upload(main, page, R.id.add_photo);
        // One upload goes through each button: add_photo counts as public and add_private_photo as
        // private, so each counter rises from 0 to 1.
        upload(main, page, R.id.add_private_photo);
        assertEquals("Public photos (1)", text(page, R.id.public_photos));
        assertEquals("Private photos (1)", text(page, R.id.private_photos));

        page.getView().findViewById(R.id.public_photos).performClick();
        ShadowActivity.IntentForResult manage = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constants.RequestCode.MANAGE_PHOTOS, manage.requestCode);
        // The default of true makes the check fail if the extra is missing. Opened from the public
        // counter, the manager must be told not to show private photos.
        assertFalse(manage.intent.getBooleanExtra(Constants.Extra.SHOW_PRIVATE_PHOTOS, true));
        // The started intent is replayed into a real ManagePhotosActivity, which must find the
        // single public photo.
        ManagePhotosActivity photos = Robolectric.buildActivity(ManagePhotosActivity.class, manage.intent).setup().get();
        runTasks();
        assertEquals("1 of 1", ((TextView) photos.findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void aPhotoPickedFromMyPictureBecomesTheProfilePhoto() throws Exception {
        logIn(signUp("Pia"));
        MyProfileActivity activity = openMyProfile();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("MyProfile");
        upload(activity, page, R.id.add_photo);
        // The first upload lands in the gallery. Picking from the profile picture makes the second
        // upload the profile photo, so the server lists GALLERY and then PROFILE.
        upload(activity, page, R.id.my_profile_picture);
        ArrayList<Photo> photos = BelvatorService.INSTANCE.loadAllPictures().getList();
        assertEquals(Photo.Type.GALLERY, photos.get(0).getDatingType());
        assertEquals(Photo.Type.PROFILE, photos.get(1).getDatingType());
    }

    @Test
    public void myProfileOpensTheEditorAndThePreviewAndReloadsOnReturn() throws Exception {
        logIn(signUp("Vera"));
        // One public photo is saved straight through the service before the screen opens, so the
        // first load counts 1.
        BelvatorService.INSTANCE.savePictureInfo(BelvatorService.INSTANCE.upload(picture()), Type.CommunityType.DATING);
        MyProfileActivity activity = openMyProfile();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("MyProfile");
        assertEquals("Public photos (1)", text(page, R.id.public_photos));

        page.getView().findViewById(R.id.preview_profile).performClick();
        // The preview is started without asking for a result, while the editor is started for one.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra(ProfileActivity.SHOW_MY_PROFILE, false));
        assertTrue(preview.getBooleanExtra(ProfileActivity.HIDE_ALL_MENU_ITEMS, false));

        page.getView().findViewById(R.id.edit_profile).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditMyProfileActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The nickname is changed on the server while the editor is open. Even a RESULT_CANCELED
        // return must make the page reload and show the new name.
        MyProfile me = BelvatorService.INSTANCE.getMyProfile();
        me.getCommitment().setNickname("Veronika");
        BelvatorService.INSTANCE.updateProfile(me);
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        runTasks();
        assertEquals("Veronika", text(page, R.id.my_profile_nickname));

        // a photo deleted in my photos is no longer counted
        page.getView().findViewById(R.id.public_photos).performClick();
        ShadowActivity.IntentForResult manage = shadowOf(activity).getNextStartedActivityForResult();
        BelvatorService.INSTANCE.deletePicture(BelvatorService.INSTANCE.loadAllPictures().getList().get(0).getMediaId());
        // RELOAD_PHOTO_STATUS from the photo manager makes the page reload its counters, which
        // drop to 0 after the delete made through the service.
        shadowOf(activity).receiveResult(manage.intent, Constants.ResultCode.RELOAD_PHOTO_STATUS, null);
        runTasks();
        assertEquals("Public photos (0)", text(page, R.id.public_photos));
    }
}
