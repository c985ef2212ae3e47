/*
 * A single test that stores two dating photos for a new member through the service, opens
 * ManagePhotosActivity, and works its menu. It checks that set-as-profile and delete change both
 * the server's photo list and what the screen shows.
 */
package com.belvator.mobile.ui.editMyProfile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvator.mobile.BackendTestCase;
import com.belvator.mobile.R;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.Photo;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.ui.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class ManagePhotosActivityTest extends BackendTestCase {

    @Test
    public void settingTheProfilePhotoAndDeletingItReachTheServer() throws Exception {
        logIn(signUp("Paolo"));
        // A three-byte temp file, uploaded twice, gives two photos for the member.
        File file = File.createTempFile("photo", ".jpeg");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // the first public photo is the profile photo, the second a gallery photo
        BelvatorService.INSTANCE.savePictureInfo(BelvatorService.INSTANCE.upload(file), Type.CommunityType.DATING, false);
        BelvatorService.INSTANCE.savePictureInfo(BelvatorService.INSTANCE.upload(file), Type.CommunityType.DATING, false);
        // Launched with an explicit intent that carries no extras; runTasks lets the photo list
        // load.
        ManagePhotosActivity activity = Robolectric.buildActivity(ManagePhotosActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ManagePhotosActivity.class)).setup().get();
        runTasks();
        TextView type = (TextView) activity.findViewById(R.id.type);
        // newest first
        assertEquals("1 of 2", ((TextView) activity.findViewById(R.id.count)).getText().toString());
        assertEquals("public", type.getText().toString());

        // The photo on show becomes the profile photo: the test expects the second entry of the
        // server's list as PROFILE, the first as GALLERY, and the label as "profile".
        shadowOf(activity).clickMenuItem(R.id.set_as_profile);
        runTasks();
        ArrayList<Photo> photos = BelvatorService.INSTANCE.loadAllPictures().getList();
        assertEquals(Photo.Type.GALLERY, photos.get(0).getDatingType());
        assertEquals(Photo.Type.PROFILE, photos.get(1).getDatingType());
        assertEquals("profile", type.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.delete);
        runTasks();
        photos = BelvatorService.INSTANCE.loadAllPictures().getList();
        assertEquals(1, photos.size());
        // After the delete one photo remains, the result code asks the caller to reload photo
        // status, and grid_view is visible.
        assertEquals(Constants.ResultCode.RELOAD_PHOTO_STATUS, shadowOf(activity).getResultCode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grid_view).getVisibility());
    }
}
