package com.belvator.mobile.service;

/**
 * A purchase of one offer, with a saved card's id or a new card's details. Each field set travels
 * as a parameter of the same name.
 */
public class PurchaseRequest {
	private int offerDetailId;
	private int cardId;
	private String cardNumber;
	private String expiry; // MMYY
	private String cvv;
	private String holderName;
	private String address;
	private String city;
	private String countryArea;
	private String country;
	private String zipCode;

	public void setOfferDetailId(int offerDetailId) {
		this.offerDetailId = offerDetailId;
	}

	public void setCardId(int cardId) {
		this.cardId = cardId;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountryArea(String countryArea) {
		this.countryArea = countryArea;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
}
