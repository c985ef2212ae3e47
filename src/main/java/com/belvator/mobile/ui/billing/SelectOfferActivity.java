/*
 * Shows three subscription offers as radio buttons with an auto-renew checkbox, then passes the
 * chosen offer's id, the auto-renew flag and the offer nickname to a card screen. Offer details
 * come from the account info held by BelvatorService.INSTANCE. With six offers, auto-renew picks
 * entries 0–2 and no auto-renew picks 3–5. With three offers, both settings use the same entries.
 * Radio clicks set selectedOffer, the checkbox sets autoRenew and rebuilds the labels, and the
 * button reads both. A result code of 200 from the card screen is passed back up and this screen
 * closes.
 */
package com.belvator.mobile.ui.billing;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvator.mobile.R;
import com.belvator.mobile.common.Utils;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.MyAccountInfo;
import com.belvator.mobile.service.Type;

public class SelectOfferActivity extends AppCompatActivity {
    public static final String TAG = "selectedOfferActivity";

    /**
     * Keys of the extras put on the intent that starts the card screen.
     */
    public static final String SELECTED_OFFER = "selectedOffer";
    public static final String SELECTED_AUTORENEW = "selectedAutoRenew";
    public static final String SELECTED_NICKNAME = "selectedNickname";

    /**
     * Position 0–2 within the current offer group; the default of 0 means the first offer is used
     * if no radio button is ever clicked.
     */
    private int selectedOffer = 0;
    /**
     * Starts true, so getBaseIndex returns 0 until the checkbox changes it.
     */
    private boolean autoRenew = true;

    /**
     * Passed to startActivityForResult; onActivityResult does not compare it, only the result
     * code.
     */
    public static final int REQUEST_CODE = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_offer);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(SelectOfferActivity.this);
        View v = inflator.inflate(R.layout.titleview, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(R.string.subcribe);
        getSupportActionBar().setCustomView(v);

        // The account info is fetched off the main thread here only to fill the expiry label; an
        // end date above 0 is formatted as a date, while 0 or less shows the ended message.
        new AsyncTask<Void, Void, MyAccountInfo>() {
            @Override
            protected MyAccountInfo doInBackground(Void... params) {
                return BelvatorService.INSTANCE.getMyAccountInfo();
            }

            @Override
            protected void onPostExecute(MyAccountInfo m) {
                ((TextView) findViewById(R.id.subscriptionEndDate)).setText(m.getSubscriptionEndDate() > 0 ?
                                "Your subscription will expire on " + Utils.UnixTimestampToPrettyDate(m.getSubscriptionEndDate()) :
                                "Your subscription has ended."
                );
            }

        }.execute();

        // Reads the account info synchronously, so the labels reflect whatever the service holds
        // at this moment, not the result of the task above.
        refreshOffers();

        findViewById(R.id.select_offer_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click re-reads the account info; if the info or the offer is missing, it
                // only logs and the screen stays open.
                MyAccountInfo myInfo = BelvatorService.INSTANCE.getMyAccountInfo();
                if(myInfo == null) {
                    Log.e(TAG, "my account info is null");
                    return;
                }

                MyAccountInfo.MyOfferDetail offerDetail = getOfferDetail(selectedOffer);
                if(offerDetail == null) {
                    Log.e(TAG, "offer detail is null");
                    return;
                }

                // Defaults to picking a saved card; a null or empty card list sends the user to
                // card entry instead.
                Intent intent = new Intent(SelectOfferActivity.this, SelectCreditCardActivity.class);
                if(myInfo.getCreditCards() == null || myInfo.getCreditCards().size() == 0) {
                    intent = new Intent(SelectOfferActivity.this, CreditCardActivity.class);
                }
                // The offer id comes from the group matching autoRenew at click time, so toggling
                // the checkbox after choosing a position changes which offer is sent.
                intent.putExtra(SELECTED_OFFER, offerDetail.getOfferDetailId());
                intent.putExtra(SELECTED_AUTORENEW, autoRenew);
                intent.putExtra(SELECTED_NICKNAME, getNickname(selectedOffer));
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        CheckBox autoRenewCheckBox = (CheckBox) findViewById(R.id.subs_auto_renew);
        autoRenewCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // selectedOffer is kept, so the same position in the other group becomes the
                // selection, and the labels are rebuilt for that group.
                autoRenew = isChecked;
                refreshOffers();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // The help is shown on every resume while the account is not a subscription account.
        if (!BelvatorService.INSTANCE.getMyAccountInfo().isSubscriptionAccount()) {
            Utils.showHelp(Type.RunnerType.SUBSCRIBE, getSupportFragmentManager());
        }
    }

    /**
     * For each of the three positions, fills subs_offer with duration, nickname, monthly cost and
     * discount text, and renders it as HTML in the matching radio button. The cost uses "%5.2f",
     * so 9.5 becomes " 9.50".
     */
    private void refreshOffers() {
        String subs_offer = getResources().getString(R.string.subs_offer);
        String subs_offer_discount = getResources().getString(R.string.subs_offer_discount);
        String auto_renew = getResources().getString(R.string.subs_auto_renew);
        String auto_renew_save = getResources().getString(R.string.subs_auto_renew_save);

        TextView autoRenewSaveText = (TextView) findViewById(R.id.subs_auto_renew_text);

        MyAccountInfo myInfo = BelvatorService.INSTANCE.getMyAccountInfo();
        if(myInfo == null) {
            Log.e(TAG, "No myaccount info");
            return;
        }

        if(myInfo.getOfferDetails() == null) {
            Log.e(TAG, "subscription offer detail not avaliable");
            return;
        }
        // Fewer than six offers means there is no separate non-auto-renew pricing, so no savings
        // text is shown anywhere.
        boolean hideNonAutoRenew = myInfo.getOfferDetails().size() < 6;
        for(int i = 0; i < 3; i++) {
            MyAccountInfo.MyOfferDetail offerDetail = getOfferDetail(i);
            String discount = "";
            // The discount text exists only with auto-renew on, so with six offers it appears only
            // on the auto-renew group.
            String save = autoRenew ? String.format(subs_offer_discount, offerDetail.getSavePercent()) : "";
            // The label is set on every pass with the same result; with hideNonAutoRenew the
            // savings suffix is dropped.
            autoRenewSaveText.setText(auto_renew + auto_renew_save);
            if(hideNonAutoRenew) {
                autoRenewSaveText.setText(auto_renew);
            } else {
                discount = save;
            }

            String output = String.format(subs_offer,
                    offerDetail.getDuration(),
                    getNickname(i),
                    String.format("%5.2f", offerDetail.getCostPerMonth()),
                    discount
            );
            RadioButton radioButton = getRadioButton(i);
            radioButton.setText(Html.fromHtml(output));
        }
    }

    /**
     * Any position other than 0 or 1 maps to the third nickname, matching getRadioButton.
     */
    private String getNickname(int position) {
        if (position == 0) {
            return getResources().getString(R.string.subs_offer1_nickname);
        } else if (position == 1) {
            return getResources().getString(R.string.subs_offer2_nickname);
        } else {
            return getResources().getString(R.string.subs_offer3_nickname);
        }
    }

    private RadioButton getRadioButton(int position) {
        if (position == 0) {
            return (RadioButton) findViewById(R.id.subs_offer1);
        } else if (position == 1) {
            return (RadioButton) findViewById(R.id.subs_offer2);
        } else {
            return (RadioButton) findViewById(R.id.subs_offer3);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only a button that is now checked updates selectedOffer; other view ids are ignored.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.subs_offer1:
                if (checked)
                    selectedOffer = 0;
                break;
            case R.id.subs_offer2:
                if (checked)
                    selectedOffer = 1;
                break;
            case R.id.subs_offer3:
                if (checked)
                    selectedOffer = 2;
                break;
        }
    }

    /**
     * With six offers the index is base plus position: with autoRenew false and position 1, 3 + 1
     * = 4. With three offers the position is used directly. Any other count, or missing info,
     * returns null.
     */
    private MyAccountInfo.MyOfferDetail getOfferDetail(int position) {
        MyAccountInfo myInfo = BelvatorService.INSTANCE.getMyAccountInfo();
        if(myInfo != null && myInfo.getOfferDetails() != null) {
            if(myInfo.getOfferDetails().size() == 6)
                return myInfo.getOfferDetails().get(getBaseIndex() + position);
            else if(myInfo.getOfferDetails().size() == 3)
                return myInfo.getOfferDetails().get(position);
        }
        return null;
    }

    private int getBaseIndex() {
        return autoRenew ? 0 : 3;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode: " + requestCode + " resultCode: " + resultCode);

        // Only code 200 is forwarded to the caller with the same code before closing; any other
        // result leaves this screen open.
        if (resultCode == 200) {
            setResult(200);
            finish();
        }
    }
}
