/*
 * Keeps the running Application as a static instance and context, set in onCreate, so other code
 * can reach them through static getters; both are null until onCreate has run. Startup also sets a
 * thread policy and asks Google Play services to update the security provider. The instance
 * methods load and save the search filter and sign-up account through a new BelvatorPreference on
 * each call, and fetch a cloud messaging registration id.
 */
package com.belvator.mobile.ui;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.security.ProviderInstaller;
import com.belvator.mobile.service.BelvatorPreference;
import com.belvator.mobile.service.SearchFilter;
import com.belvator.mobile.service.SignupAccount;

public class BelvatorApplication extends Application {
    private static final String GOOGLE_PROJECT_NUMBER = "YOUR_GOOGLE_PROJECT_NUMBER";
    private static Context mAppContext;
    private static BelvatorApplication mInstance;
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        setAppContext(getApplicationContext());
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Update the security provider through Google Play services.
        try {
            // Either failure is only logged, so startup continues with the current provider.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Indicates a non-recoverable error; the ProviderInstaller is not able
            // to install an up-to-date Provider.
            e.printStackTrace();
        }
    }

    /**
     * Each call reads the filter from preferences again through a new BelvatorPreference.
     */
    public SearchFilter getSearchFilter() {
        return new BelvatorPreference(this).getSearchFilter();
    }

    public void saveSearchFilter(SearchFilter aFilter) {
        new BelvatorPreference(this).saveSearchFilter(aFilter);
    }

    public void clearSearchFilter() {
        new BelvatorPreference(this).clearSearchFilter();
    }

    public SignupAccount getSignupAccount(){
        return new BelvatorPreference(this).getSignupAccount();
    }

    public void saveSignupAccount(SignupAccount account){
        new BelvatorPreference(this).saveSignupAccount(account);
    }

    public String getRegistrationId() {
        // register blocks until it gets an id. Any exception is logged and turned into a null
        // return, which callers must handle.
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            return gcm.register(GOOGLE_PROJECT_NUMBER);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BelvatorApplication"," No device Id"+e.getMessage());
            return null;
        }
    }

    public static BelvatorApplication getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public void setAppContext(Context mAppContext) {
        BelvatorApplication.mAppContext = mAppContext;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * The flag holds only the value from the latest call, not a count of activities.
     */
    public static void activityCreated() {
        activityVisible = true;
    }

    public static void activityDestroyed() {
        activityVisible = false;
    }
}
