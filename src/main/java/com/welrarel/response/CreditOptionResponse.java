/*
 * Response listing purchase options: lists of offer, credit, bundle, registered phone and current
 * offer entries, plus a currency and a VAT rate, on top of the inherited status fields. Jackson
 * fills each list from the JSON array under the key named in its setter annotation, building one
 * bean per element, and skips keys the class does not declare.
 */
package com.welrarel.response;

import java.util.List;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreditOptionResponse extends BaseResponse {

	/**
	 * Every list field stays null when its key is absent from the JSON, so code iterating over a
	 * getter's result has to handle null as well as an empty list.
	 */
	private List<OffersBean>			mOffers;
	private List<BdOffersBean>			mBdOffers;
	private List<CreditBean>			mCreditList;
	private List<BundleBean>			mBundleList;
	private List<RegisteredPhonesBean>	mRegisteredPhones;
	private String						mCurrency;
	/**
	 * Held as an int; a body without vatInPercent leaves 0, the same value as a zero rate.
	 */
	private int							mVatInPercent;
	private List<CurrentOffersBean>		mCurrentOffers;

	/**
	 * The getters return the stored list itself, so changes a caller makes to it show up in this
	 * response.
	 */
	@JsonGetter("offers")
	@JsonWriteNullProperties
	public List<OffersBean> getOffers() {
		return mOffers;
	}

	@JsonSetter("offers")
	public void setOffers(List<OffersBean> offers) {
		mOffers = offers;
	}

	@JsonGetter("bdOffers")
	@JsonWriteNullProperties
	public List<BdOffersBean> getBdOffers() {
		return mBdOffers;
	}

	@JsonSetter("bdOffers")
	public void setBdOffers(List<BdOffersBean> bdOffers) {
		mBdOffers = bdOffers;
	}

	@JsonGetter("creditList")
	@JsonWriteNullProperties
	public List<CreditBean> getCreditList() {
		return mCreditList;
	}

	@JsonSetter("creditList")
	public void setCreditList(List<CreditBean> creditList) {
		mCreditList = creditList;
	}

	@JsonGetter("bundleList")
	@JsonWriteNullProperties
	public List<BundleBean> getBundleList() {
		return mBundleList;
	}

	@JsonSetter("bundleList")
	public void setBundleList(List<BundleBean> bundleList) {
		mBundleList = bundleList;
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

	@JsonGetter("vatInPercent")
	@JsonWriteNullProperties
	public int getVatInPercent() {
		return mVatInPercent;
	}

	@JsonSetter("vatInPercent")
	public void setVatInPercent(int vatInPercent) {
		mVatInPercent = vatInPercent;
	}

	@JsonGetter("registeredPhones")
	@JsonWriteNullProperties
	public List<RegisteredPhonesBean> getRegisteredPhones() {
		return mRegisteredPhones;
	}

	@JsonSetter("registeredPhones")
	public void setRegisteredPhones(List<RegisteredPhonesBean> registeredPhones) {
		mRegisteredPhones = registeredPhones;
	}

	@JsonGetter("currentOffers")
	@JsonWriteNullProperties
	public List<CurrentOffersBean> getCurrentOffers() {
		return mCurrentOffers;
	}

	@JsonSetter("currentOffers")
	public void setCurrentOffers(List<CurrentOffersBean> currentOffers) {
		mCurrentOffers = currentOffers;
	}
}
