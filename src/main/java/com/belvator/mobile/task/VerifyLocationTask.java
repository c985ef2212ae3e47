/*
 * Turns a place name the user typed into a postal code and a place label, working in the
 * background and passing the outcome to a listener. The text is geocoded forward to its first
 * match. That match's coordinates are then geocoded in reverse, so the postal code and names come
 * from the reverse result. One Geocoder serves both lookups. No forward match, an empty reverse
 * lookup or an IOException each end with a null result, which the post-execute listener receives
 * unchanged.
 */
package com.belvator.mobile.task;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import com.belvator.mobile.ui.BelvatorApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VerifyLocationTask extends BaseTask<Void, Void, VerifyLocationTask.Result> {
    private static final String TAG = "VerifyLocationTask";

    private static final boolean DEBUG = true;

    private LocationManager locationManager = (LocationManager) BelvatorApplication.getInstance().getSystemService(
            Context.LOCATION_SERVICE);

    /**
     * Chosen once, when the task is constructed. An empty Criteria with enabledOnly false lets the
     * platform name a provider even if that provider is disabled. The provider is used only for
     * the last-known-fix lookup.
     */
    private String bestProvider = locationManager.getBestProvider(new Criteria(), false);
    private String locationString;

    public VerifyLocationTask(String locationString) {
        super();
        this.locationString = locationString;
    }

    @Override
    protected void onPreExecute() {
        if (onPreExecuteListener != null) {
            onPreExecuteListener.onFinish();
        }
    }

    @Override
    protected Result doInBackground(Void... params) {
        // The entered text alone is geocoded; the last fix is only logged when there is none.
        Location location = locationManager.getLastKnownLocation(bestProvider);
        if (location == null && DEBUG) Log.e(TAG, "location is null");
        try {
            Geocoder geocoder = new Geocoder(BelvatorApplication.getInstance(), Locale.getDefault());
            // Asks for at most one match; an empty list falls through to the null result below.
            List<Address> entered = geocoder.getFromLocationName(locationString, 1);
            if(entered.size() > 0) {
            	Address address = entered.get(0);
            	if (DEBUG) Log.d(TAG, "current address:" + address);
            	if (DEBUG) Log.d(TAG, "current lat/long: " + address.getLatitude() + " " + address.getLongitude());
            
            	// The postal code and names below come from this reverse-lookup address, not from
            	// the forward match.
            	List<Address> reverseLookup = geocoder.getFromLocation(address.getLatitude(), address.getLongitude(), 1);
            	if (!reverseLookup.isEmpty()) {
            		Address foundAddress = reverseLookup.get(0);
            		Log.d(TAG, "address2: " + reverseLookup);
            		Log.d(TAG, "address2 postal: " + foundAddress.getPostalCode());
            		
            		// Null parts are skipped before joining, so Springfield, null, United States
            		// becomes "Springfield, United States"; if all three are null the label is an
            		// empty string.
            		List<String> city = new ArrayList<String>();
            		if(foundAddress.getLocality() != null) city.add(foundAddress.getLocality());
            		if(foundAddress.getAdminArea() != null) city.add(foundAddress.getAdminArea());
            		if(foundAddress.getCountryName() != null) city.add(foundAddress.getCountryName());

            		return new Result(foundAddress.getPostalCode(), TextUtils.join(", ", city));
            	}
            }
        } catch (IOException e) {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, e.getMessage());
        }
        // Reached on every path that did not return a Result: no match, empty reverse
        // lookup or IOException.
        Log.wtf(TAG, "Can't find location for this user!");
        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
        // The result is handed over as is, including null when no location was found.
        if (onPostExecuteListener != null) {
            onPostExecuteListener.onFinish(result);
        }
    }
    public static class Result {
        private String zipcode;
        private String city;
        
        public Result(String zipcode, String city) {
			super();
			this.zipcode = zipcode;
			this.city = city;
		}
		/**
		 * @return the zipcode
		 */
		public String getZipcode() {
			return zipcode;
		}
		/**
		 * @return the city
		 */
		public String getCity() {
			return city;
		}
		/**
		 * @param zipcode the zipcode to set
		 */
		public void setZipcode(String zipcode) {
			this.zipcode = zipcode;
		}
		/**
		 * @param city the city to set
		 */
		public void setCity(String city) {
			this.city = city;
		}
		
		/**
		 * Plain concatenation: zipcode 12345 and city "Springfield, IL" give "12345 (Springfield,
		 * IL)". A null field prints as the text null.
		 */
		public String getZipAndCity() {
			return zipcode + " (" + city + ")";
		}
    }
}
