/*
 * Remembers which help screens were shown, per login, as booleans in a private SharedPreferences
 * file. The login is read once, at construction, from BelvatorPreference.
 */
package com.belvator.mobile.service;

import android.content.Context;
import android.content.SharedPreferences;

public class HelpPreference {

    private static final String APP_SHARED_PREFS = "HelpPreference"; // Name of the file

    private String login;
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor prefsEditor;

    public HelpPreference(Context context) {
        this.sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        this.prefsEditor = sharedPrefs.edit();

        BelvatorPreference lp = new BelvatorPreference(context);
        this.login = lp.getLogin();
    }

    /**
     * The key is the runner's toString() followed by the login; for example a runner "SEARCH" and
     * login "user1" give "SEARCHuser1". An unset key reads as false.
     */
    public boolean isHelpShown(Type.RunnerType runner) {
        return sharedPrefs.getBoolean(runner.toString() + login, false);
    }

    public void setHelpShown(Type.RunnerType runner) {
        prefsEditor.putBoolean(runner.toString() + login, true);
        // commit() writes synchronously before returning.
        prefsEditor.commit();
    }
}
