/*
 * Message model parsed from JSON through Gson annotations. The two nested enums map the strings
 * "1" and "0" to mail or IM, and to received or sent. Fields with no JSON value keep their
 * initializers, and those are randomized: a random box direction and a random prefix of fixed text
 * as content. The static helper finds the newest received message in a list.
 */
package com.belvator.mobile.service;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Random;

public class ConversationItem {

    public enum MessageType {

        /**
         * Gson maps the JSON string "1" to MAIL and "0" to IM, and getValue returns the same code
         * as an int.
         */
        @SerializedName("1")
        MAIL(1),
        @SerializedName("0")
        IM(0);

        private final int value;

        MessageType(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }

    public enum BoxType {
        /**
         * Gson maps "1" to RECEIVED and "0" to SENT.
         */
        @SerializedName("1")
        RECEIVED, @SerializedName("0")
        SENT
    }

    private String product;

    private Type.CommunityType community;

    private int messageId;

    private String messageStatus;

    private MessageType messageType;

    /**
     * The initializer runs on every construction, so a deserialized item with no boxType still
     * gets RECEIVED or SENT, picked at random.
     */
    private BoxType boxType = getRandomDirection();

    private String content = getLoremIpsum();

    private String nickname;

    private String dateCreated;

    private int actionId;

    public Type.CommunityType getCommunity() {
        return community;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getContent() {
        return content;
    }

    public BoxType getBoxType() {
        return boxType;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public int getActionId() {
        return actionId;
    }

    /**
     * The fixed text is exactly 105 characters, so randInt(1, 105) always gives a legal end index;
     * for example a draw of 5 yields "Lorem".
     */
    public String getLoremIpsum() {
        return ("Lorem ipsum dolor sit amet, consectetur adipiscing elit. Suspendisse tempor interdum "
                + "tortor ut malesuada.")
                .substring(0, randInt(1, 105));
    }

    public BoxType getRandomDirection() {
        BoxType[] boxTypes = new BoxType[] { BoxType.RECEIVED,
                BoxType.SENT };

        // randInt(0, 1) returns 0 or 1, each a valid index into the two-element array.
        int index = randInt(0, 1);
        return boxTypes[index];
    }

    /**
     * Returns a uniform int in [min, max], both ends included; for example randInt(1, 105) can
     * give 1 through 105. max must be at least min, or nextInt throws.
     */
    public static int randInt(int min, int max) {
        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    @Override
    public String toString() {
        return "ConversationItem [product=" + product
                + ", community=" + community + ", messageId=" + messageId
                + ", messageStatus=" + messageStatus + ", messageType="
                + messageType + ", boxType=" + boxType + ", content=" + content
                + ", nickname=" + nickname + ", dateCreated=" + dateCreated
                + ", actionId=" + actionId + "]";
    }

    /**
     * Scans from the end, so it returns the received item with the highest index. It returns null
     * for a null or empty list, and also when no item is RECEIVED.
     */
    public static ConversationItem getLastReceivedConversationItem(ArrayList<ConversationItem> conversations) {
        if (conversations == null || conversations.isEmpty()) {
            return null;
        }

        for (int i = conversations.size() - 1; i >= 0; i--) {
            ConversationItem ci = conversations.get(i);
            if (ci.getBoxType() == BoxType.RECEIVED) {
                return ci;
            }
        }

        return null;
    }

}
