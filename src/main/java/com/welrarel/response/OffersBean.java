/*
 * An offer entry with country, currency, offer id, amount, image link, description and tips text,
 * mapped field by field to the JSON names in its annotations. It has the same fields and JSON
 * names as BdOffersBean, so one JSON object shape fits both, but they are separate types that code
 * cannot swap without converting.
 */
package com.welrarel.response;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OffersBean {

	private String	mCountry;
	private String	mCurrency;
	/**
	 * Read from the key offerID; any other spelling is dropped as unknown, leaving this null.
	 */
	private String	mOfferID;
	/**
	 * A missing amount leaves the default 0, and a fractional amount cannot be held in this int.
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
