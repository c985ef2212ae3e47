package com.belvator.mobile.service;

import java.util.ArrayList;

/**
 * The member's billing state as accountInfo returns it (Gson, field names are the JSON keys).
 */
public class MyAccountInfo {
	private boolean subscriptionAccount;
	private boolean activeSubscription;
	private int subscriptionEndDate; // Unix seconds; 0 or less when there is none
	private boolean autoRenew; // an active subscription that renews at its end date
	private ArrayList<CreditCard> creditCards;
	/**
	 * Three offers, or six: the three auto-renewing ones first, then the three others.
	 */
	private ArrayList<MyOfferDetail> offerDetails;

	public boolean isSubscriptionAccount() {
		return subscriptionAccount;
	}

	public boolean isActiveSubscription() {
		return activeSubscription;
	}

	public int getSubscriptionEndDate() {
		return subscriptionEndDate;
	}

	public boolean isAutoRenew() {
		return autoRenew;
	}

	public ArrayList<CreditCard> getCreditCards() {
		return creditCards;
	}

	public ArrayList<MyOfferDetail> getOfferDetails() {
		return offerDetails;
	}

	/**
	 * Null when no offer has this id.
	 */
	public MyOfferDetail getOfferDetailByOfferDetailId(int offerDetailId) {
		if (offerDetails != null) {
			for (MyOfferDetail offerDetail : offerDetails) {
				if (offerDetail.offerDetailId == offerDetailId)
					return offerDetail;
			}
		}
		return null;
	}

	public static class MyOfferDetail {
		private int offerDetailId;
		private int duration; // months
		private double costPerMonth;
		private double cost;
		private int savePercent;

		public int getOfferDetailId() {
			return offerDetailId;
		}

		public int getDuration() {
			return duration;
		}

		public double getCostPerMonth() {
			return costPerMonth;
		}

		public double getCost() {
			return cost;
		}

		public int getSavePercent() {
			return savePercent;
		}
	}

	public static class CreditCard {
		private int cardId;
		private String cardType;
		private String lastFour;

		public int getCardId() {
			return cardId;
		}

		/**
		 * What the card spinner shows, e.g. "VISA ****1111".
		 */
		@Override
		public String toString() {
			return cardType + " ****" + lastFour;
		}
	}
}
