package com.belvator.server;

import java.util.Locale;

/**
 * Test code only: makes an account of the running backend stand-in paid, which nothing a start,
 * setting or HTTP call can do (billing there declines). BackendTestCase's runner leaves the
 * com.belvator.server classes to the parent class loader, so every test shares this server.
 */
public final class PaidMembers {
    private PaidMembers() {
    }

    /** Makes the account of this email paid: its account info shows an active subscription, its purchases are approved. */
    public static void setPaid(String email) {
        Account.PAID.add(email.toLowerCase(Locale.US));
    }
}
