/*
 * Each test signs members up and logs them in with the BackendTestCase helpers, then calls the
 * shared BelvatorService singleton and checks what the backend gives back. The tests cover session
 * renewal, passwords kept out of the logs, paging, search filters, field errors, profile values
 * and pictures. The singleton keeps its state from one test to the next, so the @After method
 * restores the page size that one test lowers.
 */
package com.belvator.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belvator.mobile.BackendTestCase;
import com.belvator.mobile.task.runner.PredefinedRunner;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The rules the service jobs rest on, through BelvatorService against the backend stand-in. */
public class BelvatorServiceTest extends BackendTestCase {
    private static final BelvatorService SERVICE = BelvatorService.INSTANCE;

    @After
    public void restorePageSize() {
        // The page size has to be reset here because the service is a singleton.
        // pagingRunsToTheEndShowingEachMemberOnce sets it to 2, and later tests would otherwise
        // page two at a time.
        SERVICE.setResultPerPage(16);
    }

    /** The user ids of a search, paged with nextSearch as the list screens do until nav.next is 0. */
    private static List<Integer> allPages(SearchResult result) {
        List<Integer> ids = new ArrayList<>();
        // The walk is capped at 100 pages, so a nav that never reaches next == 0 fails the test
        // instead of looping forever.
        for (int page = 0; page < 100; page++) {
            for (ProfileItem item : result.getList()) ids.add(item.getUserId());
            if (result.getNav().getNext() == 0) return ids;
            // Each following page is fetched from the previous page's nav, always as a DATING
            // search.
            result = SERVICE.nextSearch(result.getNav(), Type.CommunityType.DATING);
        }
        fail("no end of the list: " + ids);
        // This line is never reached, because fail throws. The return is there only because the
        // method must return a value.
        return null;
    }

    @Test
    public void aSessionTheServerForgotIsRenewedFromTheLoginInPreferences() {
        String kept = signUp("Kept"), stored = signUp("Stored");
        // The service logs in as one member while the preferences hold another member's login.
        // This lets the profile read afterwards show which credentials the re-login used.
        logIn(kept);
        // the service holds one login, the preferences another: the re-login reads the preferences
        new BelvatorPreference(RuntimeEnvironment.getApplication()).saveLogin(stored, PASSWORD);
        // The session is kept so the test can show afterwards that a different one was obtained.
        String session = SERVICE.getSession();
        SERVICE.logOut();

        // meets session "-1", logs in again and repeats the call with the new session
        assertEquals("Stored", SERVICE.getMyProfile().getNickname());
        assertNotEquals(session, SERVICE.getSession());
    }

    @Test
    public void passwordsTravelInTheBodyAndStayOutOfTheLoggedUrls() {
        String email = signUp("Quinn");
        logIn(email);
        SERVICE.savePassword(PASSWORD, "changed34");
        assertTrue(SERVICE.login(email, "changed34").isValid());
        // Every log line that Robolectric captured is checked for either password. The message is
        // the assert text, so a failure shows the offending line.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(PASSWORD) || item.msg.contains("changed34"));
        }
    }

    @Test
    public void pagingRunsToTheEndShowingEachMemberOnce() {
        String wanda = signUp("Wanda", "F", "M");
        int me = userId(wanda);
        // The three likers' ids are collected. Each like sent right after a signUp must end up on
        // Wanda's list of received likes.
        List<Integer> likers = new ArrayList<>();
        for (String name : new String[] {"Abe", "Bob", "Cy"}) {
            likers.add(userId(signUp(name)));
            SERVICE.addLike(me);
        }
        logIn(wanda);
        // With two results per page, the three likes span two pages: the first page holds 2, the
        // second holds 1 and has nav.next 0.
        SERVICE.setResultPerPage(2);

        SearchResult first = SERVICE.initPredefinedSearch(PredefinedRunner.LIKE_RECEIVED_RUNNER);
        assertEquals(2, first.getList().size());
        List<Integer> ids = allPages(first);
        assertEquals(3, ids.size());
        // The sets compare members regardless of order. The size check before them rules out
        // duplicates that a set would hide.
        assertEquals(new HashSet<>(likers), new HashSet<>(ids));
    }

    @Test
    public void initSearchSendsItsFilter() {
        // Greta is a woman seeking men, so she is a candidate in Hugo's dating search. Hugo likes
        // her before searching.
        int her = userId(signUp("Greta", "F", "M"));
        logIn(signUp("Hugo"));
        SERVICE.addLike(her);
        List<NameValuePair> notLiked = new ArrayList<>();
        notLiked.add(new BasicNameValuePair("excludeLike", "true"));

        assertTrue(allPages(SERVICE.initSearch(new ArrayList<NameValuePair>(), Type.CommunityType.DATING)).contains(her));
        // The empty filter list finds her, and the excludeLike pair must leave her out, which
        // shows the filter reaches the server.
        assertFalse(allPages(SERVICE.initSearch(notLiked, Type.CommunityType.DATING)).contains(her));
    }

    @Test
    public void fieldErrorsComeBackInUpdateResponse() {
        String email = signUp("Ida");
        UpdateResponse again = SERVICE.createAccount(email, PASSWORD);
        // Creating an account with an email that is already taken gives no session and an error on
        // the field "email".
        assertNull(again.getSession());
        assertEquals("email", again.getErrors().get(0).getField());

        logIn(email);
        MyProfile profile = SERVICE.getMyProfile();
        profile.setZipcode("nowhere");
        // The invalid zipcode is rejected with a field error. The profile read back still has
        // 10001, the zipcode it had before.
        assertEquals("zipcode", SERVICE.updateProfile(profile).getErrors().get(0).getField());
        assertEquals("10001", SERVICE.getMyProfile().getZipcode());
    }

    @Test
    public void religionOtherIsReadBackAsOther() {
        logIn(signUp("Rita"));
        MyProfile profile = SERVICE.getMyProfile();
        profile.setReligion(Type.Religion.OTHER);
        SERVICE.updateProfile(profile);
        assertEquals(Type.Religion.OTHER, SERVICE.getMyProfile().getReligion());
    }

    @Test
    public void aProfileSavedWhileTheServerIsUnreachableReturnsAnEmptyResponse() {
        logIn(signUp("Olga"));
        MyProfile profile = SERVICE.getMyProfile();
        // offline runs the save while the server is unreachable, and the save must still return a
        // response object, not null.
        offline(() -> assertNotNull(SERVICE.updateProfile(profile)));
    }

    @Test
    public void uploadedPicturesSavedPublicAndPrivateShowInTheList() throws Exception {
        logIn(signUp("Pia"));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // The same file is uploaded twice to get two picture results: one is saved as shown and
        // the other as private.
        PictureResult shown = SERVICE.upload(file), hidden = SERVICE.upload(file);

        // savePictureInfo's form must arrive, and savePictureInfoPrivate must carry the session
        SERVICE.savePictureInfo(shown, Type.CommunityType.DATING);
        SERVICE.savePictureInfoPrivate(hidden, Type.CommunityType.DATING);
        List<Photo> photos = SERVICE.loadAllPictures().getList();
        assertEquals(2, photos.size());
        // The pictures come back in save order: the public one typed PROFILE, the private one
        // BACKSTAGE.
        assertEquals(Photo.Type.PROFILE, photos.get(0).getDatingType());
        assertEquals(Photo.Type.BACKSTAGE, photos.get(1).getDatingType());
    }
}
