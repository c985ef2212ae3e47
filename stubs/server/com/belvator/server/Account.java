// Part of the stand-in for the app's own backend server, which cannot be had (see BelvatorServer).
package com.belvator.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.belvator.server.BelvatorServer.FEEDBACK_PROPERTY;
import static com.belvator.server.BelvatorServer.Member;
import static com.belvator.server.BelvatorServer.Request;
import static com.belvator.server.BelvatorServer.SUCCESS;
import static com.belvator.server.BelvatorServer.TRIAL_OVER_PROPERTY;
import static com.belvator.server.BelvatorServer.errors;
import static com.belvator.server.BelvatorServer.now;
import static com.belvator.server.BelvatorServer.obj;

/**
 * Part of the backend stand-in (see BelvatorServer): account settings, feedback and billing.
 * Billing is not rebuilt and answers unpaid: a member is on a 7-day free trial from joining, has no
 * active subscription, and every purchase is declined, whatever the start or its settings. Only test
 * code (under src/test) makes an account paid, by adding its email to PAID: it then has a
 * subscription for 30 days, and its purchases are approved. BelvatorServer.endTrial ends a free trial.
 */
class Account {
    private static final int DAY = 24 * 60 * 60;
    /** offerDetailId, months, cost per month, cost, percent saved: the three auto-renewing offers. */
    private static final Object[][] OFFERS = {{1, 1, 29.99, 29.99, 0}, {2, 3, 19.99, 59.97, 33}, {3, 6, 14.99, 89.94, 50}};

    /** The emails (lower case) of the paid accounts: nothing here adds to it, only test code. */
    static final Set<String> PAID = Collections.synchronizedSet(new HashSet<>());

    private final Map<Integer, Integer> paidUntil = new HashMap<>();
    private final Map<Integer, List<Map<String, Object>>> cards = new HashMap<>();
    /** Members who cancelled the auto-renew of their subscription (a purchase renews again). */
    private final Set<Integer> renewCancelled = new HashSet<>();
    private int lastCardId;

    Account(BelvatorServer s) {
        s.route("/member/account/secure_info/save", this::savePassword);
        s.route("/member/account/delete/save", r -> {
            r.me().status = Member.DELETED;
            s.sessions.values().removeIf(id -> id == r.me.userId);
            return SUCCESS;
        });
        s.route("/member/account/preference/save", r -> {
            r.me().unitPref = "M".equals(r.get("unitPref")) ? "M" : "I";
            return SUCCESS;
        });
        s.route("/member/account/newsletter/save", r -> {
            Member me = r.me();
            for (String key : r.params.keySet()) {
                me.newsletter.put(key, r.get(key));
                if ((key.equals("mobilePush") || key.equals("push")) && r.get(key).matches("[YN]"))
                    me.mobilePush = r.get(key);
            }
            return SUCCESS;
        });
        s.route("/member/billing/accountInfo", r -> accountInfo(r.me()));
        s.route("/member/billing/deleteCreditCard", r -> {
            cards(r.me()).removeIf(card -> card.get("cardId").equals(r.num("cardId", 0)));
            return SUCCESS;
        });
        s.route("/member/billing/cancelAutoRenew", r -> {
            renewCancelled.add(r.me().userId); // the subscription still runs to its end date
            return SUCCESS;
        });
        s.route("/member/billing/purchase", this::purchase);
        s.route("/001/guest/helpForm.act", r -> {
            StringBuilder form = new StringBuilder();
            for (String key : new String[] {"username", "email1", "reason", "messageText"})
                form.append(key).append('=').append(r.get(key)).append('|');
            synchronized (System.getProperties()) {
                System.setProperty(FEEDBACK_PROPERTY, BelvatorServer.feedback() + form + "\n");
            }
            return SUCCESS;
        });
    }

    private Object savePassword(Request r) {
        Member me = r.me();
        if (!me.password.equals(r.get("oldpasswd")))
            return errors("oldpasswd", "The current password is not correct.");
        if (r.get("password") == null || r.get("password").length() < 4)
            return errors("password", "Password must be at least 4 characters.");
        me.password = r.get("password");
        return SUCCESS;
    }

    boolean paid(Member m) {
        return PAID.contains(m.email.toLowerCase(Locale.US));
    }

    /** End of the free trial: 7 days after joining, unless a test ended it (BelvatorServer.endTrial). */
    private int trialEnd(Member m) {
        return System.getProperty(TRIAL_OVER_PROPERTY, "").contains("," + m.email.toLowerCase(Locale.US) + ",") ? m.joined : m.joined + 7 * DAY;
    }

    /** End of the paid subscription, or of the free trial. */
    private int subscriptionEnd(Member m) {
        return paid(m) ? paidUntil.computeIfAbsent(m.userId, id -> now() + 30 * DAY) : trialEnd(m);
    }

    boolean active(Member m) {
        return paid(m) && now() < subscriptionEnd(m);
    }

    /** The app's MemberLevel code: 2 paid, 1 free trial, 0 trial over. */
    String level(Member m) {
        return paid(m) ? "2" : now() < trialEnd(m) ? "1" : "0";
    }

    private List<Map<String, Object>> cards(Member m) {
        return cards.computeIfAbsent(m.userId, id -> new ArrayList<>());
    }

    private boolean hasCard(Member m, int cardId) {
        for (Map<String, Object> card : cards(m)) {
            if (card.get("cardId").equals(cardId))
                return true;
        }
        return false;
    }

    private Object accountInfo(Member me) {
        List<Object> offers = new ArrayList<>();
        for (Object[] offer : OFFERS)
            offers.add(obj("offerDetailId", offer[0], "duration", offer[1], "costPerMonth", offer[2], "cost", offer[3], "savePercent", offer[4]));
        return obj("subscriptionAccount", !level(me).equals("1"), "activeSubscription", active(me), "subscriptionEndDate", subscriptionEnd(me),
                "autoRenew", active(me) && !renewCancelled.contains(me.userId), "memberLevel", level(me), "creditCards", cards(me), "offerDetails", offers);
    }

    private Object purchase(Request r) {
        Member me = r.me();
        int offer = r.num("offerDetailId", 0);
        boolean savedCard = r.num("cardId", 0) > 0;
        if (offer < 1 || offer > OFFERS.length)
            return obj("approved", false, "message", "Please choose an offer.");
        if (savedCard && !hasCard(me, r.num("cardId", 0)))
            return obj("approved", false, "message", "This card is not on your account.");
        if (!paid(me))
            return obj("approved", false, "message", "Your payment was declined: billing is not available.");
        String number = String.valueOf(r.get("cardNumber"));
        if (!savedCard && number.length() > 4) {
            cards(me).add(obj("cardId", ++lastCardId, "cardType", number.startsWith("4") ? "VISA" : number.startsWith("5") ? "MASTERCARD" : "CARD",
                    "lastFour", number.substring(number.length() - 4)));
        }
        paidUntil.put(me.userId, subscriptionEnd(me) + (Integer) OFFERS[offer - 1][1] * 30 * DAY);
        renewCancelled.remove(me.userId); // the offers all renew automatically
        return obj("approved", true, "message", "Thank you, your subscription is active.");
    }
}
