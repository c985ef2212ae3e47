/*
 * Runs the purchase flow from the offers screen through card entry and stored cards against the
 * backend. Whether a member is marked in PaidMembers decides the outcome: an unpaid member's
 * new-card payment is declined, while a paid member's goes through and the card is stored. follow
 * pops the screen the previous one started for a result and builds it from that very intent, so
 * screens chain as they do in the app. Results travel back by hand with receiveResult, and account
 * checks reload the account info from the service.
 */
package com.belvator.mobile.ui.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.belvator.mobile.BackendTestCase;
import com.belvator.mobile.R;
import com.belvator.mobile.common.Utils;
import com.belvator.mobile.service.BelvatorService;
import com.belvator.mobile.service.Type;
import com.belvator.mobile.ui.Constants;
import com.belvator.mobile.ui.MainActivity;
import com.belvator.server.PaidMembers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class BillingTest extends BackendTestCase {
    /**
     * The error the card-number field shows when an unpaid member pays.
     */
    private static final String DECLINED = "Your payment was declined: billing is not available.";

    /** The offers as the drawer's Subscribe opens them, for a member logged in. */
    private SelectOfferActivity offers(String email) {
        logIn(email);
        return Robolectric.buildActivity(SelectOfferActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectOfferActivity.class)).setup().get();
    }

    /** Builds the screen the activity started for a result, as the app started it. */
    private <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Fails unless the started screen is the one expected, then builds it from the same intent
        // and runs its tasks, so extras such as the chosen offer arrive as sent.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        runTasks();
        return activity;
    }

    /** Fills the new-card form with a valid card, all but the field left empty, and taps Purchase. */
    private static CreditCardActivity pay(CreditCardActivity card, int leftEmpty) {
        // The expiry is month 12 of the year after next, as MMYY; %02d keeps the year two digits,
        // so a year ending in 05 gives 1205.
        String expiry = String.format("12%02d", (Calendar.getInstance().get(Calendar.YEAR) + 2) % 100);
        int[] ids = {R.id.cc_number, R.id.cc_date, R.id.cc_cvv, R.id.cc_name, R.id.cc_address, R.id.cc_city, R.id.cc_state, R.id.cc_country, R.id.cc_zip};
        String[] values = {"4111111111111111", expiry, "123", "Ann Buyer", "1 Main St", "Springfield", "IL", "USA", "62701"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) card.findViewById(ids[i])).setText(ids[i] == leftEmpty ? "" : values[i]);
        }
        card.findViewById(R.id.purchase_button).performClick();
        return card;
    }

    private static CreditCardActivity pay(CreditCardActivity card) {
        return pay(card, 0);
    }

    /**
     * Returns the error text, or null when the field has none.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void payingWithANewCardIsDeclined() {
        logIn(signUp("Payer"));
        MainActivity main = openMain();
        pick(main, Constants.SUBSCRIBE_MENU_ITEM_ID);
        SelectOfferActivity offers = follow(main, SelectOfferActivity.class);
        // The trial's end date is formatted once and compared with both the offers screen and the
        // free-trial help dialog, so the two must format it the same way.
        String trialEnd = Utils.UnixTimestampToPrettyDate(BelvatorService.INSTANCE.getMyAccountInfo().getSubscriptionEndDate());
        assertEquals("Your subscription will expire on " + trialEnd,
                ((TextView) offers.findViewById(R.id.subscriptionEndDate)).getText().toString());
        // the free-trial help gives the same date
        Utils.showHelp(Type.RunnerType.FREE_TRIAL, offers.getSupportFragmentManager());
        runTasks();
        Dialog help = ((DialogFragment) offers.getSupportFragmentManager().findFragmentByTag("helpDialog")).getDialog();
        assertEquals(trialEnd, ((TextView) help.findViewById(R.id.subscriptionEndDate)).getText().toString());
        help.dismiss();

        // Choosing the second offer must reach the card screen as SELECTED_OFFER 2.
        offers.findViewById(R.id.subs_offer2).performClick();
        offers.findViewById(R.id.select_offer_button).performClick();

        CreditCardActivity card = follow(offers, CreditCardActivity.class);
        assertEquals(2, card.getIntent().getIntExtra(SelectOfferActivity.SELECTED_OFFER, 0));
        pay(card);
        runTasks();
        // A declined payment leaves the card screen open with the message on the number field, and
        // a reload shows no subscription.
        assertEquals(DECLINED, error(card, R.id.cc_number));
        assertFalse(card.isFinishing());
        BelvatorService.INSTANCE.loadMyAccountInfo();
        assertFalse(BelvatorService.INSTANCE.getMyAccountInfo().isActiveSubscription());
    }

    @Test
    public void aPaidAccountsPurchaseReachesTheCallerAs200() {
        String email = signUp("Paid");
        PaidMembers.setPaid(email);
        SelectOfferActivity offers = offers(email);
        offers.findViewById(R.id.select_offer_button).performClick();
        // For a paid member the card screen finishes with FINISH_PURCHASE_CODE. Passing that to
        // the offers screen makes it finish with 200, the code the main screen treats as a
        // purchase.
        CreditCardActivity card = pay(follow(offers, CreditCardActivity.class));
        runTasks();
        assertTrue(card.isFinishing());
        assertEquals(CreditCardActivity.FINISH_PURCHASE_CODE, shadowOf(card).getResultCode());
        shadowOf(offers).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), null);
        assertTrue(offers.isFinishing());
        assertEquals(200, shadowOf(offers).getResultCode());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyCall() {
        String email = signUp("Hasty");
        PaidMembers.setPaid(email);
        SelectOfferActivity offers = offers(email);
        offers.findViewById(R.id.select_offer_button).performClick();
        // The city is left empty for a member whose payment would succeed.
        CreditCardActivity card = pay(follow(offers, CreditCardActivity.class), R.id.cc_city);
        runTasks();
        // the paid account would have been approved, its card stored
        assertEquals(card.getString(R.string.error_field_required), error(card, R.id.cc_city));
        // Only the city is flagged, with no payment error on the number, and no card was stored,
        // so the form was refused before any payment call.
        assertNull(error(card, R.id.cc_number));
        assertFalse(card.isFinishing());
        BelvatorService.INSTANCE.loadMyAccountInfo();
        assertTrue(BelvatorService.INSTANCE.getMyAccountInfo().getCreditCards().isEmpty());
    }

    /** A paid member's stored-cards screen, after a first purchase stored a card. */
    private SelectCreditCardActivity storedCards(String nickname) {
        // The first purchase stores one card. Choosing an offer again then opens the stored-cards
        // screen instead of the new-card form.
        String email = signUp(nickname);
        PaidMembers.setPaid(email);
        SelectOfferActivity offers = offers(email);
        offers.findViewById(R.id.select_offer_button).performClick();
        pay(follow(offers, CreditCardActivity.class));
        runTasks();
        assertEquals(1, BelvatorService.INSTANCE.getMyAccountInfo().getCreditCards().size());
        offers.findViewById(R.id.select_offer_button).performClick();
        return follow(offers, SelectCreditCardActivity.class);
    }

    @Test
    public void deletingTheLastCardRemovesItAndTheNewCardScreenAnswersTheOffers() {
        SelectCreditCardActivity cards = storedCards("Deleter");
        // Deleting the only card, after confirming the dialog, removes it from the account.
        shadowOf(cards).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
        BelvatorService.INSTANCE.loadMyAccountInfo();
        assertTrue(BelvatorService.INSTANCE.getMyAccountInfo().getCreditCards().isEmpty());
        // this screen closes: the new-card screen's result goes to the offers, not to it
        assertTrue(cards.isFinishing());
        ShadowActivity.IntentForResult next = shadowOf(cards).getNextStartedActivityForResult();
        assertEquals(CreditCardActivity.class.getName(), next.intent.getComponent().getClassName());
        // The stored-cards screen finishes and starts the new-card screen with a negative request
        // code and the forward-result flag. The new screen's result therefore goes to the offers
        // screen that started this one.
        assertTrue(next.requestCode < 0 && (next.intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    }

    @Test
    public void aNewCardBoughtFromTheStoredCardsReachesTheOffers() {
        SelectCreditCardActivity cards = storedCards("Switcher");
        cards.findViewById(R.id.new_credit_card).performClick();
        // A new card bought from the stored-cards screen finishes that screen with 200 once its
        // result arrives, and the account then holds two cards.
        CreditCardActivity card = pay(follow(cards, CreditCardActivity.class));
        runTasks();
        shadowOf(cards).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), null);
        assertTrue(cards.isFinishing());
        assertEquals(200, shadowOf(cards).getResultCode());
        assertEquals(2, BelvatorService.INSTANCE.getMyAccountInfo().getCreditCards().size());
    }

    @Test
    public void aStoredCardGoneFromTheAccountIsDeclinedAndSaysSo() {
        SelectCreditCardActivity cards = storedCards("Stale");
        // removed meanwhile, as from another device
        BelvatorService.INSTANCE.deleteCreditCard(BelvatorService.INSTANCE.getMyAccountInfo().getCreditCards().get(0).getCardId());
        cards.findViewById(R.id.purchase_button_with_card).performClick();
        runTasks();
        assertEquals("This card is not on your account.", ShadowToast.getTextOfLatestToast());
        assertFalse(cards.isFinishing());
    }
}
