/*
 * Stores and reads int and string values by key in the private "messagesPreferencesFile"
 * shared-preferences file.
 */
package com.belvator.mobile.ui.messages;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
    private static final String PREFS_NAME = "messagesPreferencesFile";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public PreferencesHelper(Context context) {
        //Get the pref file.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // One editor is kept for every write, and each put is committed at once.
        editor = prefs.edit();
    }

    public void setIntForKey(String key, int input) {
        // commit writes synchronously; its boolean success result is not checked.
        editor.putInt(key, input).commit();
    }
    /**
     * defValue is returned when the key has never been written.
     */
    public int getIntForKey(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }
    public void setStringForKey(String key, String value) {
        editor.putString(key, value).commit();
    }
    public String getStringForKey(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
}
