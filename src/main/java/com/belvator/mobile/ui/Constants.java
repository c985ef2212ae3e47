/*
 * Gathers app-wide constants: request and result codes, key names, font names, menu item ids and a
 * country id. It also has two helpers: a runtime permission check, and an EditText setup that sets
 * the raw input type to plain text and makes the text selectable.
 */
package com.belvator.mobile.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.widget.EditText;

public class Constants {
    public static final int PROFILL_VIEW_REQUEST = 1;
    public static final int PROFILL_VIEW_RESULT = 100;
    public static final int CLOSE_ALL_ACTIVITY = 400;
    public static final String ROBOTO_BOLD = "Roboto-Bold";
    public static final String ROBOTO_MEDIUM = "Roboto-Medium";
    public static final String ROBOTO_REGULAR = "Roboto-Regular";
    public static final String ROBOTO_LIGHT = "Roboto-Light";
    public static final String ROBOTO_THIN = "Roboto-Thin";
    public static final String ROBOTO_LIGHT_ITALIC = "Roboto-LightItalic";
    public static final String ROBOTO_THIN_ITALIC = "Roboto-ThinItalic";
    public static final String ITEM = "item";
    public static final String ITEMS = "items";
    public static final String EDIT_ITEM = "editItem";
    public static final String EDIT_ITEMS = "editItems";
    public static final String EDIT_ITEM_TYPE = "editItemType";
    public static final String RUNNER_TYPE = "runnerType";
    public static final String STRING = "string";
    public static final String BUGSENSE_API_KEY = "YOUR_BUGSENSE_API_KEY";
    public static final String PRIVACY_LINK = "http://www.app.example/privacy-policy.html";
    public static final String TOS = "http://www.app.example/terms-of-use.html";
    public static final String REPORT_DIALOG = "reportDialog";
    public static final String HELP_DIALOG = "helpDialog";
    public static final String BLOCK_DIALOG = "blockDialog";
    public static final String MY_PROFILE = "myProfile";
    public static final String FACEBOOK_ACCESS_TOKEN = "facebookAccessToken";
    public static final String FACEBOOK_ACCOUNT = "facebookAccount";
    public static final int START_FILTER_REQUEST = 200;

    // Main menu items
    public static final int MYPROFILE_MENU_ITEM_ID = 0;
    /**
     * Together with MYPROFILE_MENU_ITEM_ID above, these ids are the case labels of
     * FragmentFactory.getFragments, so each must stay distinct; any other int yields an empty
     * fragment list there.
     */
    public static final int SEARCH_MENU_ITEM_ID = 1;
    public static final int MESSAGE_MENU_ITEM_ID = 2;
    public static final int CAROUSEL_MENU_ITEM_ID = 3;
    public static final int CONNECTION_MENU_ITEM_ID = 4;
    public static final int VIEW_MENU_ITEM_ID = 5;
    public static final int HOTLIST_MENU_ITEM_ID = 6;
    public static final int SUBSCRIBE_MENU_ITEM_ID = 7;
    public static final int SETTING_MENU_ITEM_ID = 8;
    public static final int HELP_MENU_ITEM_ID = 9;

    /**
     * Sender and receiver must use the same constant for these names to match.
     */
    public static class Action {
        public static final String UPDATE_ICON = "updateIcon";
        public static final String UPDATE_COUNT = "updateCount";
        public static final String RELOAD_LIST = "reloadList";
    }

    public static class Extra{
        public static final String POSITION = "position";
        public static final String UPDATE_TYPE = "updateType";
        public static final String UPDATE_VALUE = "updateValue";
        public static final String UPDATE_USER_ID = "updateUserId";
        public static final String MY_COUNT = "myCount";
        public static final String NOTIFICATION_MESSAGE = "notificationMessage";
        public static final String INBOX_TYPE = "inboxType";
        public static final String RELOAD_INBOX = "reloadInbox";
        public static final String SHOW_PRIVATE_PHOTOS = "showPrivatePhotos";
        public static final String JUST_FINISHED_SIGNUP = "justFinishSignUp";
        public static final String SHOW_PROGRESS_BAR = "showProgressBar";
    }

    public static class Fields{
        public static final String MESSAGE_COUNT = "messageCount";
    }

    public static class RequestCode {
        public static final int MAGIC = 1000;
        public static final int MANAGE_PHOTOS = 2;
        public static final int MESSAGES = 3;
        public static final int CONVERSATION = 4;

        public static final int PURCHASE_REQUEST = 222;
    }

    public static class ResultCode {
        public static final int HOT_LIST = 1;
        public static final int RELOAD_PHOTO_STATUS = 2;
        public static final int DELETE = 3;
        public static final int DELETE_ITEM = 301;
        public static final int MARK_ITEM_AS_READ = 302;
        public static final int RELOAD_SENT = 303;
    }

    public static class Countries {
        /**
         * Compared with MyProfile.getCountryId in SearchTaskRunner; any other country id makes the
         * search distance be converted to miles.
         */
        public static final int USA = 244;
    }

    /**
     * The list checkPermissions walks, so adding an entry makes it require that permission as
     * well.
     */
    public static final String[] RequiredPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
            , Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA
            , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.USE_SIP, Manifest.permission.CALL_PHONE };

    /**
     * Returns false at the first permission not granted and true only when every one is granted;
     * with an empty list it would return true.
     */
    public static boolean checkPermissions(Context context) {
        for (int i = 0; i < Constants.RequiredPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Constants.RequiredPermissions[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void disableSoftInputFromAppearing(EditText editText) {
        // setRawInputType changes only the content type, leaving the view's other state alone.
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTextIsSelectable(true);
    }

    public static enum UpdateType {
        HOTLIST, LIKE;
    }
}
