/*
 * Shared JSON body for payment calls, extended by CardPaymentRequest and PaypalPaymentRequest, so
 * their bodies include every key here. It holds customer details, amounts, offer order ids and
 * gateway result fields. All of these are boxed or reference types, so an unset one stays null
 * rather than taking a default such as 0. Jackson 1.x annotations bind each getter and setter pair
 * to its JSON key, and the setters store whatever they are given without checks.
 */
package com.welrarel.request;

import com.welrarel.response.CustomerDetailsBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

public class PaymentRequest extends BaseRequest{
    /**
     * Held by reference and written by Jackson under customerDetails as a nested value, so changes
     * made to the bean after setCustomerDetails show up in the request.
     */
    private CustomerDetailsBean mCustomerDetails;
    private String mPromotionCode;
    private String mCountry;
    private String mCurrency;
    private String mApiToken;
    private String mAgentId;
    private String mAccountNo;
    /**
     * creditAmount is an Integer while totalAmount and offerAmount are Doubles, so only the latter
     * two can carry fractions: 10.5 fits offerAmount but not creditAmount.
     */
    private Integer mCreditAmount;    
    private Double mTotalAmount;
    private Double mOfferAmount;
    private String mNumberToApplyOffer;
    /**
     * Holds the very list passed to setOfferOrderIds, and the getter returns that same list, so
     * edits either caller makes afterwards change what is serialized.
     */
    private List<String> mOfferOrderIds;
    /**
     * totalPayOrderId and bdOfferOrderId are single strings, kept apart from the offerOrderIds
     * list.
     */
    private String mTotalPayOrderId;
    private String mBdOfferOrderId;
    //Payment Gateway Status Params
    private String mGateWayResultCode;
    private String mGateWayTransactionId;
    
    
    @JsonGetter("customerDetails")
    @JsonWriteNullProperties
	public CustomerDetailsBean getCustomerDetails() {
		return mCustomerDetails;
	}
    @JsonSetter("customerDetails")
	public void setCustomerDetails(CustomerDetailsBean iCustomerDetails) {
		this.mCustomerDetails = iCustomerDetails;
	}
    @JsonGetter("promotionCode")
    @JsonWriteNullProperties
	public String getPromotionCode() {
		return mPromotionCode;
	}
    @JsonSetter("promotionCode")
	public void setPromotionCode(String iPromotionCode) {
		this.mPromotionCode = iPromotionCode;
	}
    @JsonGetter("totalAmount")
    @JsonWriteNullProperties
	public Double getTotalAmount() {
		return mTotalAmount;
	}
    /**
     * The final parameters on these setters only stop reassignment inside the method; they do not
     * change what is stored.
     */
    @JsonSetter("totalAmount")
	public void setTotalAmount(final Double iTotalAmount) {
		this.mTotalAmount = iTotalAmount;
	}
    @JsonGetter("offerAmount")
    @JsonWriteNullProperties
	public Double getOfferAmount() {
		return mOfferAmount;
	}
    @JsonSetter("offerAmount")
	public void setOfferAmount(final Double iOfferAmount) {
		this.mOfferAmount = iOfferAmount;
	}
    @JsonGetter("numberToApplyOffer")
    @JsonWriteNullProperties
	public String getNumberToApplyOffer() {
		return mNumberToApplyOffer;
	}
    @JsonSetter("numberToApplyOffer")
	public void setNumberToApplyOffer(final String iNumberToApplyOffer) {
		this.mNumberToApplyOffer = iNumberToApplyOffer;
	}
    @JsonGetter("bdOfferOrderId")
    @JsonWriteNullProperties
	public String getBdOfferOrderId() {
		return mBdOfferOrderId;
	}
    @JsonSetter("bdOfferOrderId")
	public void setBdOfferOrderId(final String iBdOfferOrderId) {
		this.mBdOfferOrderId = iBdOfferOrderId;
	}
    @JsonGetter("offerOrderIds")
    @JsonWriteNullProperties
	public List<String> getOfferOrderIds() {
		return mOfferOrderIds;
	}
    @JsonSetter("offerOrderIds")
	public void setOfferOrderIds(final List<String> iOfferOrderIds) {
		this.mOfferOrderIds = iOfferOrderIds;
	}
    @JsonGetter("creditAmount")
    @JsonWriteNullProperties
	public Integer getCreditAmount() {
		return mCreditAmount;
	}
    @JsonSetter("creditAmount")
	public void setCreditAmount(Integer iCreditAmount) {
		this.mCreditAmount = iCreditAmount;
	}
    @JsonGetter("currency")
    @JsonWriteNullProperties
	public String getCurrency() {
		return mCurrency;
	}
    @JsonSetter("currency")
	public void setCurrency(String iCurrency) {
		this.mCurrency = iCurrency;
	}
    @JsonGetter("apiToken")
    @JsonWriteNullProperties
	public String getApiToken() {
		return mApiToken;
	}
    @JsonSetter("apiToken")
	public void setApiToken(String iApiToken) {
		this.mApiToken = iApiToken;
	}
    @JsonGetter("totalPayOrderId")
    @JsonWriteNullProperties
	public String getTotalPayOrderId() {
		return mTotalPayOrderId;
	}
    @JsonSetter("totalPayOrderId")
	public void setTotalPayOrderId(String iTotalPayOrderId) {
		this.mTotalPayOrderId = iTotalPayOrderId;
	}
    @JsonGetter("country")
    @JsonWriteNullProperties
	public String getCountry() {
		return mCountry;
	}
    @JsonSetter("country")
	public void setCountry(String iCountry) {
		this.mCountry = iCountry;
	}
    @JsonGetter("agentId")
    @JsonWriteNullProperties
	public String getAgentId() {
		return mAgentId;
	}
    @JsonSetter("agentId")
	public void setAgentId(String iAgentId) {
		this.mAgentId = iAgentId;
	}
    @JsonGetter("accountNo")
    @JsonWriteNullProperties
	public String getAccountNo() {
		return mAccountNo;
	}
    @JsonSetter("accountNo")
	public void setAccountNo(String iAccountNo) {
		this.mAccountNo = iAccountNo;
	}
    /**
     * The key is spelled gateWayResultCode with a capital W, matching the field name.
     */
    @JsonGetter("gateWayResultCode")
    @JsonWriteNullProperties
	public String getGateWayResultCode() {
		return mGateWayResultCode;
	}
    @JsonSetter("gateWayResultCode")
	public void setGateWayResultCode(String iGateWayResultCode) {
		this.mGateWayResultCode = iGateWayResultCode;
	}
    
    @JsonGetter("gateWayTransactionId")
    @JsonWriteNullProperties
	public String getGateWayTransactionId() {
		return mGateWayTransactionId;
	}
    @JsonSetter("gateWayTransactionId")
	public void setGateWayTransactionId(String iGateWayTransactionId) {
		this.mGateWayTransactionId = iGateWayTransactionId;
	}
}
