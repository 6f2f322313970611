/*
 * One offer entry as read from or written to JSON, holding country, currency, offer id, amount,
 * image link, description and tips text. Each getter and setter pair binds one field to the JSON
 * name in its annotation, and @JsonIgnoreProperties lets Jackson skip any JSON field the class
 * does not declare.
 */
package com.welrarel.response;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BdOffersBean {

	private String	mCountry;
	private String	mCurrency;
	/**
	 * The JSON key is offerID with a capital ID; a key spelled differently, such as offerId, is
	 * skipped as unknown and leaves this field null.
	 */
	private String	mOfferID;
	/**
	 * An int, so a missing amount reads as 0 and a fractional amount cannot be held.
	 */
	private int		mAmount;
	private String	mImageUrl;
	private String	mDescription;
	private String	mTipsMessage;

	@JsonGetter("country")
	@JsonWriteNullProperties
	public String getCountry() {
		return mCountry;
	}

	@JsonSetter("country")
	public void setCountry(String country) {
		mCountry = country;
	}

	@JsonGetter("currency")
	@JsonWriteNullProperties
	public String getCurrency() {
		return mCurrency;
	}

	@JsonSetter("currency")
	public void setCurrency(String currency) {
		mCurrency = currency;
	}

	@JsonGetter("offerID")
	@JsonWriteNullProperties
	public String getOfferID() {
		return mOfferID;
	}

	@JsonSetter("offerID")
	public void setOfferID(String offerID) {
		mOfferID = offerID;
	}

	@JsonGetter("amount")
	@JsonWriteNullProperties
	public int getAmount() {
		return mAmount;
	}

	@JsonSetter("amount")
	public void setAmount(int amount) {
		mAmount = amount;
	}

	@JsonGetter("imageUrl")
	@JsonWriteNullProperties
	public String getImageUrl() {
		return mImageUrl;
	}

	@JsonSetter("imageUrl")
	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	@JsonGetter("description")
	@JsonWriteNullProperties
	public String getDescription() {
		return mDescription;
	}

	@JsonSetter("description")
	public void setDescription(String description) {
		mDescription = description;
	}

	@JsonGetter("tipsMessage")
	@JsonWriteNullProperties
	public String getTipsMessage() {
		return mTipsMessage;
	}

	@JsonSetter("tipsMessage")
	public void setTipsMessage(String tipsMessage) {
		mTipsMessage = tipsMessage;
	}

}
