/*
 * Chooses which teaser headline strings and action label to show for another member's profile,
 * based on the viewer's subscription, the likes between them and photo requests. The constructor
 * computes two statuses once. The private status comes from the subscription, likes sent and
 * received, the backstage photo count and any private photo request. The public status is set only
 * when a public photo request was sent, and is null otherwise. getHeader and getStatus then pick
 * one of the two by the class passed in, and getHeader resolves string resource ids through
 * Android Resources, filling placeholders from the profile.
 */
package com.belvator.mobile.service;

import android.content.res.Resources;

import com.belvator.mobile.R;

public class Teaser {
    private final MyAccountInfo accountInfo;
    private final Profile profile;
    private final PrivateStatus privateStatus;
    private final PublicStatus publicStatus;

    public Teaser(MyAccountInfo accountInfo, Profile profile) {
        this.accountInfo = accountInfo;
        this.profile = profile;
        // Both statuses are derived once here, so later changes to the account or profile objects
        // do not reach this teaser.
        privateStatus = mapStatus(accountInfo.isActiveSubscription(), profile.isLikeSent(), profile.isLikeReceived(), profile.getRequestSent(), profile.getNumBackStage());
        publicStatus = mapStatus(profile.getRequestSent());
    }

    public <E> String getHeader(Resources context, int line, Class<E> type) {
        // Any type other than PublicStatus.class, not just PrivateStatus.class, selects the
        // private status; both enums implement Header, so either is read the same way.
        Header status = type == Teaser.PublicStatus.class ? publicStatus : privateStatus;
        if (line == 1) {
            // The teaser_c_1 string takes the profile nickname as a format argument; every other
            // first line is loaded without arguments.
            if (status.getHeader1() == R.string.teaser_c_1) { //special case 1
                return context.getString(status.getHeader1(), profile.getNickname());
            } else {
                return context.getString(status.getHeader1());
            }
        }
        if (line == 2) {
            // teaser_b_3 and teaser_c_2 take profile.getHimHer() as their format argument, while
            // teaser_b_4 below takes profile.getHisHer().
            if (status.getHeader2() == R.string.teaser_b_3
            		|| status.getHeader2() == R.string.teaser_c_2) { //special case 2
                return context.getString(status.getHeader2(), profile.getHimHer());
            } else if (privateStatus.getHeader2() == R.string.teaser_b_4) { //special case 3
                return context.getString(status.getHeader2(), profile.getHisHer());
            } else {
                return context.getString(status.getHeader2());
            }
        }
        return null;
    }

    private PublicStatus mapStatus(RequestSent requestSent) {
        // Only a public photo request produces a public status; otherwise
        // getStatus(PublicStatus.class) returns null.
        return requestSent.publicPhoto ? PublicStatus.PUBLIC_PHOTO_SENT : null;
    }

    /**
     * Walks a chain of branches over four flags: free, viewerSent, viewerReceived and backStage. A
     * result's name encodes them as FREE or PAID, then Y or N for sent, received and backstage in
     * that order. _SENT is added when a private photo request exists, and only some of the cases
     * without backstage photos check for that request.
     */
    private PrivateStatus mapStatus(boolean activeSubscription, boolean likeSent, boolean likeReceived, RequestSent requestSent, int numBackStage) {
        //convert to Y/N for readability
        boolean free = !activeSubscription; //'true' if free
        boolean viewerSent = likeSent; //'true' if viewer sent 
        boolean viewerReceived = likeReceived; //'true' if viewer received
        // Any positive count means backstage photos exist; zero or a negative count does not.
        boolean backStage = numBackStage > 0; //'true' if has backstage photos
        // Example: a free viewer (activeSubscription false) who sent a like and received none,
        // with numBackStage 2, gets FREE_Y_N_Y, which shows teaser_a_1 and teaser_a_2 with the
        // teaser_go_now action.
        if (free && viewerSent && !viewerReceived && backStage) {
            return PrivateStatus.FREE_Y_N_Y;
        } else if (free && viewerSent && viewerReceived && backStage) {
            return PrivateStatus.FREE_Y_Y_Y;
        } else if (free && viewerSent && viewerReceived && !backStage) {
            return PrivateStatus.FREE_Y_Y_N;
        } else if (!free && viewerSent && !viewerReceived && backStage) {
            return PrivateStatus.PAID_Y_N_Y;
        } else if (!free && viewerSent && viewerReceived && backStage) {
            return PrivateStatus.PAID_Y_Y_Y;
        } else if (!free && viewerSent && viewerReceived && !backStage) {
            // requestSent is checked for null before privatePhoto is read, so a missing request
            // gives the plain PAID_Y_Y_N.
            if (requestSent != null && requestSent.privatePhoto) {
                return PrivateStatus.PAID_Y_Y_N_SENT;
            } else {
                return PrivateStatus.PAID_Y_Y_N;
            }
        } else if (free && !viewerSent && !viewerReceived && backStage) {
            return PrivateStatus.FREE_N_N_Y;
        } else if (free && !viewerSent && !viewerReceived && !backStage) {
            return PrivateStatus.FREE_N_N_N;
        } else if (!free && !viewerSent && !viewerReceived && backStage) {
            return PrivateStatus.PAID_N_N_Y;
        } else if (!free && !viewerSent && !viewerReceived && !backStage) {
            // Example: a paid viewer with no likes either way, no backstage photos and a private
            // photo request gets PAID_N_N_N_SENT, whose second line is teaser_c_3 and whose action
            // is -1.
            if (requestSent != null && requestSent.privatePhoto) {
                return PrivateStatus.PAID_N_N_N_SENT;
            } else {
                return PrivateStatus.PAID_N_N_N;
            }
        } else if (free && !viewerSent && viewerReceived && backStage) {
            return PrivateStatus.FREE_N_Y_Y;
        } else if (!free && !viewerSent && viewerReceived && backStage) {
            return PrivateStatus.PAID_N_Y_Y;
        } else if (free && viewerSent && !viewerReceived && !backStage) {
            return PrivateStatus.FREE_Y_N_N;
        } else if (!free && viewerSent && !viewerReceived && !backStage) {
            if (requestSent != null && requestSent.privatePhoto) {
                return PrivateStatus.PAID_Y_N_N_SENT;
            } else {
                return PrivateStatus.PAID_Y_N_N;
            }
        } else if (free && !viewerSent && viewerReceived && !backStage) {
            if (requestSent != null && requestSent.privatePhoto) {
                return PrivateStatus.FREE_N_Y_N_SENT;
            } else {
                return PrivateStatus.FREE_N_Y_N;
            }
        } else if (!free && !viewerSent && viewerReceived && !backStage) {
            if (requestSent != null && requestSent.privatePhoto) {
                return PrivateStatus.PAID_N_Y_N_SENT;
            } else {
                return PrivateStatus.PAID_N_Y_N;
            }
        }
        return PrivateStatus.VIEWER_SENT_RECEIVED_PRIVATE;
    }

    public <E> E getStatus(Class<E> type) {
        // Class.cast throws ClassCastException when the chosen status is not an instance of type,
        // for example when asking with String.class; a null status casts to null.
        return type == Teaser.PublicStatus.class ? type.cast(publicStatus) : type.cast(privateStatus);
    }

    /**
     * Returns a string resource id for the action label, or -1 when there is none, as in every
     * _SENT status; callers must check for -1 before loading it.
     */
    public int getActionText() {
        if (privateStatus == null) {
            return -1;
        } else {
            return privateStatus.getActionTextId();
        }
    }

    @Override
    public String toString() {
        return "Teaser [accountInfo=" + accountInfo + ", profile=" + profile + ", status=" + privateStatus + "]";
    }

    /**
     * Shared by both enums so getHeader can read header ids without knowing which status it holds.
     */
    private interface Header {
        public int getHeader1();

        public int getHeader2();

    }

    public enum PrivateStatus implements Header {

        VIEWER_SENT_RECEIVED_PRIVATE(R.string.teaser_a_1, R.string.teaser_a_2, -1),

        FREE_Y_N_Y(R.string.teaser_a_1, R.string.teaser_a_2, R.string.teaser_go_now), 
        FREE_Y_Y_Y(R.string.teaser_a_1, R.string.teaser_a_2, R.string.teaser_go_now), 
        FREE_Y_Y_N(R.string.teaser_a_1, R.string.teaser_a_2, R.string.teaser_go_now), 
        PAID_Y_N_Y(R.string.teaser_b_1, R.string.teaser_b_2, -1), 
        PAID_Y_Y_Y(-1, -1, -1),

        PAID_Y_Y_N_SENT(R.string.teaser_a_1, R.string.teaser_a_2, -1), 
        PAID_Y_Y_N(R.string.teaser_c_1, R.string.teaser_c_2, R.string.teaser_send),

        FREE_N_N_Y(R.string.teaser_a_1, R.string.teaser_a_2, R.string.teaser_go_now), 
        FREE_N_N_N(R.string.teaser_a_1, R.string.teaser_a_2, R.string.teaser_go_now), 
        PAID_N_N_Y(R.string.teaser_b_1, R.string.teaser_b_3, R.string.teaser_like), 
        PAID_N_N_N_SENT(R.string.teaser_c_1, R.string.teaser_c_3, -1),
        PAID_N_N_N(R.string.teaser_c_1, R.string.teaser_c_2, R.string.teaser_send),

        FREE_N_Y_Y(R.string.teaser_a_1, R.string.teaser_a_2, R.string.teaser_go_now), 
        PAID_N_Y_Y(R.string.teaser_b_1, R.string.teaser_b_4, R.string.teaser_like),

        FREE_Y_N_N(R.string.teaser_a_1, R.string.teaser_a_2, R.string.teaser_go_now),
        PAID_Y_N_N(R.string.teaser_c_1, R.string.teaser_c_2, R.string.teaser_send),
        FREE_N_Y_N(R.string.teaser_c_1, R.string.teaser_c_2, R.string.teaser_send),
        PAID_N_Y_N(R.string.teaser_c_1, R.string.teaser_c_2, R.string.teaser_send),
                
        PAID_Y_N_N_SENT(R.string.teaser_c_1, R.string.teaser_c_3, -1),
        FREE_N_Y_N_SENT(R.string.teaser_c_1, R.string.teaser_c_3, -1),
        PAID_N_Y_N_SENT(R.string.teaser_c_1, R.string.teaser_c_3, -1)

        ;

        private final int header1;
        private final int header2;
        private final int actionTextId;

        private PrivateStatus(int header1, int header2, int actionTextId) {
            this.header1 = header1;
            this.header2 = header2;
            this.actionTextId = actionTextId;
        }

        public int getHeader1() {
            return header1;
        }

        public int getHeader2() {
            return header2;
        }

        public int getActionTextId() {
            return actionTextId;
        }
    }

    public enum PublicStatus implements Header {
        /**
         * The only public status; it reuses teaser_c_3 as its second line and has no action label.
         */
        PUBLIC_PHOTO_SENT(R.string.teaser_public_1, R.string.teaser_c_3, -1),
                ;

        private final int header1;
        private final int header2;
        private final int actionTextId;

        private PublicStatus(int header1, int header2, int actionTextId) {
            this.header1 = header1;
            this.header2 = header2;
            this.actionTextId = actionTextId;
        }

        public int getHeader1() {
            return header1;
        }

        public int getHeader2() {
            return header2;
        }

        public int getActionTextId() {
            return actionTextId;
        }
    }
}
