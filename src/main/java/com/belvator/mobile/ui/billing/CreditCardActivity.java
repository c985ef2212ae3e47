/*
 * Takes new card details and a billing address for one offer, checks them on the device, and sends
 * a purchase from a background task. onCreate reads the offer id, nickname and auto-renew flag
 * from the launching intent and shows the offer's duration and price. When location permission is
 * held, it also fills country, state, zip and city from a geocoded last-known location. The
 * purchase button runs the field checks, and only when every field passes is a PurchaseRequest
 * built and given to a PurchaseTask while the view switcher shows progress. An approved response
 * sets FINISH_PURCHASE_CODE and finishes the screen; any other outcome returns to the form with an
 * error on the card number field.
 */
package com.belvator.mobile.ui.billing;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.belvator.mobile.R;
import com.belvator.mobile.common.ViewSwitcher;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyAccountInfo;
import com.belvator.mobile.service.PurchaseRequest;
import com.belvator.mobile.service.PurchaseResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A screen that takes new credit card details and makes a purchase with them.
 */
public class CreditCardActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, LocationListener {
    /**
     * Tag passed to every Log call in this screen.
     */
    public static final String TAG = "CreditCardActivity";

    /**
     * Result code set on an approved purchase; SelectCreditCardActivity checks for this value to
     * pass the success on to its own caller.
     */
    public static final int FINISH_PURCHASE_CODE = 200;

    // UI references.
    private EditText ccNumber;
    /**
     * Each *Value field holds its field's text as captured at the start of a purchase attempt;
     * each attempt overwrites them, and they are the values copied into the request.
     */
    private String ccNumberValue;

    private EditText ccDate;
    private String ccDateValue;

    private EditText ccCvv;
    private String ccCvvValue;

    private EditText ccName;
    private String ccNameValue;

    private EditText ccAddress;
    private String ccAddressValue;

    private EditText ccCountry;
    private String ccCountryValue;

    private EditText ccState;
    private String ccStateValue;

    private EditText ccZip;
    private String ccZipValue;

    private EditText ccCity;
    private String ccCityValue;

    /**
     * Text shown on the status view while a purchase runs.
     */
    private TextView mPurchaseStatusMessageView;
    /**
     * Swaps between the form and the status view: showProgress when a purchase starts, showContent
     * when the task ends.
     */
    private ViewSwitcher mViewSwitcher;

    /**
     * Non-null only while a purchase runs, so a second tap returns early instead of starting a
     * second purchase; PurchaseTask.onCancelled sets it back to null.
     */
    private PurchaseTask mPurchaseTask = null;

    private MyAccountInfo.MyOfferDetail selectedOffer;
    /**
     * Offer detail id from the intent, default 1; it is used to look up the details shown on
     * screen and is sent as the request's offer detail id.
     */
    private int offer;

    private LocationManager locationManager;
    /**
     * Provider name chosen once in onCreate and used both for the last known location and for
     * update requests.
     */
    private String bestProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // With empty criteria and enabledOnly false, providers that are switched off are also
        // candidates, so the chosen provider may not be delivering fixes.
        bestProvider = locationManager.getBestProvider(criteria, false);

        setContentView(R.layout.activity_credit_card);

        // Locks the screen to portrait.
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Hides the default title and shows the inflated titleview layout with the credit card
        // title text instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.titleview, null);

        TextView titleView = (TextView) mCustomView.findViewById(R.id.title);
        titleView.setText(R.string.credit_card);

        getSupportActionBar().setCustomView(mCustomView);


        // getExtras() returns null for an intent with no extras, so the launching intent must
        // carry extras or these lines throw; missing keys fall back to offer 1, a null nickname
        // and auto-renew true.
        offer = getIntent().getExtras().getInt("selectedOffer", 1);
        String selectedNickname = getIntent().getExtras().getString("selectedNickname");
        boolean selectedAutoRenew = getIntent().getExtras().getBoolean("selectedAutoRenew", true);

        MyAccountInfo accountInfo = BelvatorService.INSTANCE.getMyAccountInfo();
        // The offer details looked up here are used only for the duration and price text below.
        selectedOffer = accountInfo.getOfferDetailByOfferDetailId(offer);
        TextView selectedPackageDurationView = (TextView) findViewById(R.id.package_name);
        TextView selectedPackagePriceView = (TextView) findViewById(R.id.package_price);
        TextView selectedPackageAutoRenewView = (TextView) findViewById(R.id.package_autorenew);

        selectedPackageDurationView.setText(Html.fromHtml(String.format(getResources().getString(R.string.package_name), selectedOffer.getDuration(), selectedNickname)));
        // The cost is formatted to width 5 with two decimals, so 9.5 becomes " 9.50" before it
        // goes into the package_price string.
        selectedPackagePriceView.setText(Html.fromHtml(String.format(getResources().getString(R.string.package_price), String.format("%5.2f", selectedOffer.getCost()))));

        // Set up the credit card form.
        ccNumber = (EditText) findViewById(R.id.cc_number);

        ccDate = (EditText) findViewById(R.id.cc_date);

        ccCvv = (EditText) findViewById(R.id.cc_cvv);

        ccName = (EditText) findViewById(R.id.cc_name);

        ccCountry = (EditText) findViewById(R.id.cc_country);

        ccState = (EditText) findViewById(R.id.cc_state);

        ccAddress = (EditText) findViewById(R.id.cc_address);

        ccZip = (EditText) findViewById(R.id.cc_zip);

        ccCity = (EditText) findViewById(R.id.cc_city);

        // Prefill is best effort: when no address comes back, every field stays as the layout left
        // it, and each address part that is null leaves its own field unchanged.
        Address address = getCurrentAddress();
        if (address != null) {
            Log.d(TAG, "address:" + address);
            if (address.getCountryName() != null)
                ccCountry.setText(address.getCountryName());
            if (address.getAdminArea() != null)
                ccState.setText(address.getAdminArea());
            address.getAddressLine(0);
            if (address.getPostalCode() != null)
                ccZip.setText(address.getPostalCode());
            // The city is the text before the first comma of the second address line, so
            // "Springfield, IL 62701" gives "Springfield".
            if (address.getAddressLine(1) != null) {
                String[] parts = address.getAddressLine(1).split(",");
                if (parts != null && parts.length > 0)
                    ccCity.setText(parts[0]);

            }
        }

        // The auto-renew note appears only when the flag is true, which is also its default.
        selectedPackageAutoRenewView.setText(selectedAutoRenew ? getResources().getString(R.string.autorenew_note) : "");

        View mCreditCardFormView = findViewById(R.id.credit_card_form);
        View mPurchaseStatusView = findViewById(R.id.credit_card_status);
        // The first view is the form and the second is the status view.
        mViewSwitcher = new ViewSwitcher(mCreditCardFormView, mPurchaseStatusView);

        mPurchaseStatusMessageView = (TextView) findViewById(R.id.credit_card_status_message);

        View mPurchaseButton = findViewById(R.id.purchase_button);
        mPurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptPurchaesWthNewCreditCard();
            }
        });

        Log.d(TAG, " offer:" + offer + " autoRenew:" + selectedAutoRenew);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up button acts as Back, so the screen closes without setting a result.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Updates are registered only when fine or coarse location permission is granted;
        // otherwise onResume returns here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        // Asks for updates at most every 20000 ms and after at least 1 m of movement, delivered to
        // this activity's LocationListener methods.
        locationManager.requestLocationUpdates(bestProvider, 20000, 1, this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so that no updates arrive while the screen is
        // paused.
        locationManager.removeUpdates(this);
    }

    /**
     * Returns the first geocoder match for the provider's last known location, or null when
     * neither location permission is granted, no fix is cached, the geocoder finds nothing, or it
     * throws IOException.
     */
    private Address getCurrentAddress() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location currentLocation = locationManager.getLastKnownLocation(bestProvider);
        if (currentLocation == null) return null;

        Geocoder gcd = new Geocoder(this, Locale.getDefault());
        try {
            // Asks for at most one result, so only the nearest match is ever considered.
            List<Address> addresses = gcd.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
            if (addresses.size() > 0) {
                return addresses.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return null;
    }


    /**
     * Attempts a purchase with the credit card specified by the form.
     * If there are form errors (invalid card number, missing fields, etc.), the
     * errors are presented and no actual purchase attempt is made.
     */
    public void attemptPurchaesWthNewCreditCard() {
        // A purchase is already running, so the tap is ignored.
        if (mPurchaseTask != null) {
            return;
        }

        // Reset errors.
        ccNumber.setError(null);
        ccDate.setError(null);
        ccCvv.setError(null);
        ccName.setError(null);
        ccCountry.setError(null);
        ccState.setError(null);
        ccCity.setError(null);
        ccAddress.setError(null);
        ccZip.setError(null);

        // Store values at the time of the purchase attempt.
        ccNumberValue = ccNumber.getText().toString();
        ccDateValue = ccDate.getText().toString();
        ccCvvValue = ccCvv.getText().toString();
        ccNameValue = ccName.getText().toString();
        ccCountryValue = ccCountry.getText().toString();
        ccStateValue = ccState.getText().toString();
        ccCityValue = ccCity.getText().toString();
        ccAddressValue = ccAddress.getText().toString();
        ccZipValue = ccZip.getText().toString();

        boolean cancel = false;
        // The checks run from the bottom of the form upward, and each failure overwrites
        // focusView, so the topmost failing field gets focus; with both zip and name empty, focus
        // ends on the name field.
        View focusView = null;

        if (TextUtils.isEmpty(ccZipValue)) {
            ccZip.setError(getString(R.string.error_field_required));
            focusView = ccZip;
            cancel = true;
        }

        if (TextUtils.isEmpty(ccAddressValue)) {
            ccAddress.setError(getString(R.string.error_field_required));
            focusView = ccAddress;
            cancel = true;
        }

        if (TextUtils.isEmpty(ccCityValue)) {
            ccCity.setError(getString(R.string.error_field_required));
            focusView = ccCity;
            cancel = true;
        }

        if (TextUtils.isEmpty(ccStateValue)) {
            ccState.setError(getString(R.string.error_field_required));
            focusView = ccState;
            cancel = true;
        }

        if (TextUtils.isEmpty(ccCountryValue)) {
            ccCountry.setError(getString(R.string.error_field_required));
            focusView = ccCountry;
            cancel = true;
        }

        if (TextUtils.isEmpty(ccNameValue)) {
            ccName.setError(getString(R.string.error_field_required));
            focusView = ccName;
            cancel = true;
        }

        // The CVV must be exactly 3 or 4 digits, so "12" or "12a" fails and shows the same
        // required-field message as an empty entry.
        if (TextUtils.isEmpty(ccCvvValue) || !ccCvvValue.matches("[0-9]{3,4}")) {
            ccCvv.setError(getString(R.string.error_field_required));
            focusView = ccCvv;
            cancel = true;
        }

        // The expiry must be four digits in MMyy form for a month that has not yet ended.
        if (TextUtils.isEmpty(ccDateValue) || !isCardExpiryValid(ccDateValue)) {
            ccDate.setError(getString(R.string.error_field_required));
            focusView = ccDate;
            cancel = true;
        }

        // The card number must be 13 to 19 digits with no spaces or dashes, so "4111 1111 1111
        // 1111" is rejected.
        if (TextUtils.isEmpty(ccNumberValue) || !ccNumberValue.matches("[0-9]{13,19}")) {
            ccNumber.setError(getString(R.string.error_field_required));
            focusView = ccNumber;
            cancel = true;
        }


        // Each check that sets cancel also sets focusView, so focusView is non-null in this
        // branch.
        if (cancel) {
            // There was an error; don't attempt purchase and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform purchase.
            mPurchaseStatusMessageView.setText("Processing...");

            if (this.mViewSwitcher != null) {
                this.mViewSwitcher.showProgress();
            }

            // The state field goes into the request's country area, and the offer id travels with
            // the card fields.
            PurchaseRequest purchaseRequest = new PurchaseRequest();
            purchaseRequest.setAddress(ccAddressValue);
            purchaseRequest.setCardNumber(ccNumberValue);
            purchaseRequest.setCity(ccCityValue);
            purchaseRequest.setCountry(ccCountryValue);
            purchaseRequest.setCountryArea(ccStateValue);
            purchaseRequest.setCvv(ccCvvValue);
            purchaseRequest.setExpiry(ccDateValue);
            purchaseRequest.setHolderName(ccNameValue);
            purchaseRequest.setZipCode(ccZipValue);
            purchaseRequest.setOfferDetailId(offer);

            mPurchaseTask = new PurchaseTask(purchaseRequest);
            // doInBackground runs on a worker thread, and onPostExecute then runs on the main
            // thread with the response.
            mPurchaseTask.execute((Void) null);

        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {

    }


    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Checks if the parameter is a valid card expiry string.
     * A valid card expiry string is one that represents an unexpired card.
     *
     * @return true if valid, false otherwise
     */
    private boolean isCardExpiryValid(String ccDate) {

        // For month 02 of a leap year, the parsed first of February is moved to the 29th and then
        // to the first of March at midnight, so the card stays valid through the whole of its
        // expiry month.
        Date cardExpiry = getDateByDateString(ccDate);
        if (cardExpiry == null) {
            return false;
        }
        Calendar expiry = Calendar.getInstance();
        expiry.setTime(cardExpiry);
        expiry.set(Calendar.DAY_OF_MONTH, expiry.getActualMaximum(Calendar.DAY_OF_MONTH));
        // round up to the first day of the next month (i.e. card is valid
        // through the whole of the date's month)
        expiry.add(Calendar.DAY_OF_MONTH, 1);
        // return true if and only if now is before expiry
        return expiry.getTimeInMillis() >= System.currentTimeMillis();
    }


    /**
     * If the argument meets the following criteria, returns a {@link Date} representing
     * the value of the argument:
     * <ul>
     * <li>Argument is a digit string of length 4.
     * <li>Argument represents a valid month in the rage [1,12].
     * </ul>
     *
     * @param ccDate the string to be validated and parsed
     * @return a {@link Date} object or {@code null} if the argument does not parse to a date
     * according to the valid date-formatters for this class
     */
    private Date getDateByDateString(String ccDate) {
        // Anything other than exactly four digits is rejected before parsing, so "12/25" or "125"
        // returns null.
        if (ccDate == null || !ccDate.matches("[0-9]{4}")) {
            return null;
        }
        try {
            // This month check is needed because SimpleDateFormat is lenient by default: "1325"
            // would otherwise roll over into January of the next year rather than fail.
            int month = Integer.parseInt(ccDate.substring(0, 2));
            if (month < 1 || month > 12) {
                return null;
            }
            // Locale.US keeps parsing independent of the device locale; the two-digit year falls
            // within 80 years before and 20 years after the moment the parser is created.
            SimpleDateFormat dateFormatParser = new SimpleDateFormat("MMyy", Locale.US);
            return dateFormatParser.parse(ccDate);
        } catch (Exception e) {
            // invalid format
            return null;
        }
    }

    /**
     * Represents an asynchronous purchase task used to make a purchase
     * with the entered credit card.
     */
    private class PurchaseTask extends AsyncTask<Void, Void, PurchaseResponse> {

        /**
         * Built on the main thread and only read by the worker thread.
         */
        private PurchaseRequest purchaseRequest;

        public PurchaseTask(PurchaseRequest purchaseRequest) {
            this.purchaseRequest = purchaseRequest;
        }

        @Override
        protected PurchaseResponse doInBackground(Void... params) {
            // A null response is treated in onPostExecute as the billing service being
            // unavailable.
            return BelvatorService.INSTANCE.purchase(this.purchaseRequest);
        }

        @Override
        protected void onPostExecute(final PurchaseResponse purchaseResponse) {
            // Reuses the cleanup in onCancelled: it clears mPurchaseTask so a retry is allowed and
            // brings the form back before any error is set on it.
            onCancelled();

            if (purchaseResponse == null) {
                // Both failure cases put their message on the card number field, which stays on
                // screen for another attempt.
                ccNumber.setError("Billing service is not avaliable");
                Log.e(TAG, "billing service is not avaliable");

            } else if (!purchaseResponse.isApproved()) {
                ccNumber.setError(purchaseResponse.getMessage());
            } else {
                // Only an approved response sets a result and closes the screen.
                setResult(FINISH_PURCHASE_CODE);
                finish();
            }
        }

        @Override
        protected void onCancelled() {

            // Also runs when the framework cancels the task, so the guard field is cleared on that
            // path too.
            mPurchaseTask = null;

            if (mViewSwitcher != null) {
                mViewSwitcher.showContent();
            }
        }
    }
}
