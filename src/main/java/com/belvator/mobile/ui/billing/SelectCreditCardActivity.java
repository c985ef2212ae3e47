/*
 * Lets the user pay for an offer with a saved card picked from a spinner, delete the picked card,
 * or open CreditCardActivity to enter a new one. onCreate reads the same three intent extras,
 * shows the offer, fills the spinner from the account's cards and tracks the picked card's id in
 * cardId, which both purchase and delete read. Purchase and delete each run in their own
 * AsyncTask, guarded by a field that is non-null while the task runs, with the view switcher
 * showing progress. An approved purchase, whether made here or on the new-card screen, ends with
 * FINISH_PURCHASE_CODE as this screen's result.
 */
package com.belvator.mobile.ui.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvator.mobile.R;
import com.belvator.mobile.common.ViewSwitcher;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyAccountInfo;
import com.belvator.mobile.service.PurchaseRequest;
import com.belvator.mobile.service.PurchaseResponse;

import java.util.ArrayList;

public class SelectCreditCardActivity extends AppCompatActivity {
    public static String TAG = "SelectCreditCardActivity";

    /**
     * Each task field is non-null only while its task runs and blocks a second start of the same
     * kind.
     */
    private PurchaseTask mPurchaseTask = null;
    private DeleteCreditCardTask mDeleteCreditCardTask = null;

    private TextView mPurchaseStatusMessageView;
    private ViewSwitcher mViewSwitcher;

    private MyAccountInfo.MyOfferDetail selectedOffer;
    private int offer;
    private String nickname;
    private boolean autoRenew;
    /**
     * Starts as the first card's id and is updated on each spinner selection; purchase and delete
     * both use its value at the moment they start.
     */
    private int cardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_credit_card);

        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.titleview, null);

        TextView titleView = (TextView) mCustomView.findViewById(R.id.title);
        titleView.setText(R.string.select_credit_card);

        getSupportActionBar().setCustomView(mCustomView);


        offer = getIntent().getExtras().getInt("selectedOffer", 1);
        nickname = getIntent().getExtras().getString("selectedNickname");
        autoRenew = getIntent().getExtras().getBoolean("selectedAutoRenew", true);

        MyAccountInfo accountInfo = BelvatorService.INSTANCE.getMyAccountInfo();
        selectedOffer = accountInfo.getOfferDetailByOfferDetailId(offer);
        TextView selectedPackageDurationView = (TextView) findViewById(R.id.package_name);
        TextView selectedPackagePriceView = (TextView) findViewById(R.id.package_price);
        TextView selectedPackageAutoRenewView = (TextView) findViewById(R.id.package_autorenew);

        selectedPackageDurationView.setText(Html.fromHtml(String.format(getResources().getString(R.string.package_name), selectedOffer.getDuration(), nickname)));
        selectedPackagePriceView.setText(Html.fromHtml(String.format(getResources().getString(R.string.package_price), String.format("%5.2f", selectedOffer.getCost()))));
        selectedPackageAutoRenewView.setText(autoRenew ? getResources().getString(R.string.autorenew_note) : "");


        View mSelectCreditCardFormView = findViewById(R.id.select_credit_card_form);
        View mPurchaseStatusView = findViewById(R.id.select_credit_card_status);
        mViewSwitcher = new ViewSwitcher(mSelectCreditCardFormView, mPurchaseStatusView);

        mPurchaseStatusMessageView = (TextView) findViewById(R.id.select_credit_card_status_message);


        Spinner creditCards = (Spinner) findViewById(R.id.credit_cards);
        ArrayAdapter<MyAccountInfo.CreditCard> ccArrayAdapter = new ArrayAdapter<MyAccountInfo.CreditCard>(this, android.R.layout.simple_spinner_item);
        ccArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayList<MyAccountInfo.CreditCard> cards = BelvatorService.INSTANCE.getMyAccountInfo().getCreditCards();
        // The first card is read before any selection, so the account must hold at least one saved
        // card or this throws.
        cardId = cards.get(0).getCardId();
        ccArrayAdapter.addAll(cards);

        creditCards.setAdapter(ccArrayAdapter);

        creditCards.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Items are CreditCard objects because the adapter holds only those; the spinner
                // shows each one's toString text.
                MyAccountInfo.CreditCard creditCard = (MyAccountInfo.CreditCard) parent.getItemAtPosition(position);
                SelectCreditCardActivity.this.cardId = creditCard.getCardId();
                Log.d(TAG, "cardId:" + cardId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        View mPurchaseButton = findViewById(R.id.new_credit_card);
        mPurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SelectCreditCardActivity.this, CreditCardActivity.class);
                i.putExtra("selectedOffer", offer);
                i.putExtra("selectedAutoRenew", autoRenew);
                i.putExtra("selectedNickname", nickname);
                // onActivityResult checks only the result code, so the request code 9001 does not
                // affect what happens next.
                startActivityForResult(i, 9001);

            }
        });

        // The same variable is reused for the button that pays with the saved card.
        mPurchaseButton = findViewById(R.id.purchase_button_with_card);
        mPurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptPurchaes();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.credit_card, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Deletion waits for confirmation: only OK calls deleteCreditCard, and Cancel just
            // closes the dialog.
            case R.id.action_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Are you sure to delete this credit card?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCreditCard();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                }).create().show();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Deletes the card whose id is currently in cardId, showing the status view until the task
     * ends.
     */
    public void deleteCreditCard() {
        if (mDeleteCreditCardTask != null) {
            return;
        }

        mPurchaseStatusMessageView.setText("Deleting...");

        if (mViewSwitcher != null) {
            mViewSwitcher.showProgress();
        }

        // The id is copied into the task, so a spinner change during the request does not change
        // which card is deleted.
        mDeleteCreditCardTask = new DeleteCreditCardTask(cardId);
        mDeleteCreditCardTask.execute((Void) null);
    }

    /**
     * The request carries only the offer id and the saved card id, with no card details.
     */
    public void attemptPurchaes() {
        if (mPurchaseTask != null) {
            return;
        }

        mPurchaseStatusMessageView.setText("Processing...");

        if (this.mViewSwitcher != null) {
            this.mViewSwitcher.showProgress();
        }

        PurchaseRequest purchaseRequest = new PurchaseRequest();
        purchaseRequest.setOfferDetailId(offer);
        purchaseRequest.setCardId(cardId);

        mPurchaseTask = new PurchaseTask(purchaseRequest);
        mPurchaseTask.execute((Void) null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode: " + requestCode + " resultCode: " + resultCode);

        // A purchase approved on the new-card screen is passed on to this screen's caller, as
        // one made here with a saved card is.
        if (resultCode == CreditCardActivity.FINISH_PURCHASE_CODE) {
            setResult(CreditCardActivity.FINISH_PURCHASE_CODE);
            finish();
        }
    }

    private class DeleteCreditCardTask extends AsyncTask<Void, Void, Void> {
        private int cardId;

        public DeleteCreditCardTask(int cardId) {
            this.cardId = cardId;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The call's outcome is not inspected; onPostExecute then reads the card list again
            // from account info.
            BelvatorService.INSTANCE.deleteCreditCard(cardId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onCancelled();


            ArrayList<MyAccountInfo.CreditCard> creditCards = BelvatorService.INSTANCE.getMyAccountInfo().getCreditCards();
            // With no cards left, open the new-card screen, which hands its result to this
            // screen's caller. Either way this screen finishes, since its spinner still lists the
            // deleted card.
            if (creditCards == null || creditCards.size() == 0) {
                Intent i = new Intent(SelectCreditCardActivity.this, CreditCardActivity.class);
                i.putExtra("selectedOffer", offer);
                i.putExtra("selectedAutoRenew", autoRenew);
                i.putExtra("selectedNickname", nickname);
                i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(i);
            }
            finish();
        }

        @Override
        protected void onCancelled() {

            mDeleteCreditCardTask = null;

            if (mViewSwitcher != null) {
                mViewSwitcher.showContent();
            }
        }
    }

    /**
     * Represents an asynchronous purchase task used to make a purchase
     * with the selected credit card.
     */
    private class PurchaseTask extends AsyncTask<Void, Void, PurchaseResponse> {

        private PurchaseRequest purchaseRequest;

        public PurchaseTask(PurchaseRequest purchaseRequest) {
            this.purchaseRequest = purchaseRequest;
        }

        @Override
        protected PurchaseResponse doInBackground(Void... params) {
            return BelvatorService.INSTANCE.purchase(this.purchaseRequest);
        }

        @Override
        protected void onPostExecute(final PurchaseResponse purchaseResponse) {
            // Reuses onCancelled to clear mPurchaseTask and bring the form back before any message
            // is shown.
            onCancelled();

            if (purchaseResponse == null) {
                // Failures show as a toast and leave the screen open, so the user can try again or
                // pick another card.
                Toast.makeText(SelectCreditCardActivity.this, "Billing service is not avaliable", Toast.LENGTH_LONG).show();
                return;
            }

            if (!purchaseResponse.isApproved()) {
                Toast.makeText(SelectCreditCardActivity.this, purchaseResponse.getMessage(), Toast.LENGTH_LONG).show();
                Log.d(TAG, "purchaseResponse" + purchaseResponse);
                return;
            }

            // Uses the same result code as the new-card screen, so the caller handles both routes
            // alike.
            setResult(CreditCardActivity.FINISH_PURCHASE_CODE);
            finish();
        }

        @Override
        protected void onCancelled() {
            mPurchaseTask = null;
            if (mViewSwitcher != null) {
                mViewSwitcher.showContent();
            }
        }
    }
}
