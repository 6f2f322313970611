/*
 * Card payment body. Because it extends PaymentRequest, Jackson writes every inherited
 * PaymentRequest key alongside the eleven card and address fields declared here. Each field is a
 * String that stays null until set, and each is paired with a getter and setter whose annotations
 * carry the JSON key.
 */
package com.welrarel.request;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

public class CardPaymentRequest extends PaymentRequest {
	/**
	 * These fields have no m prefix, unlike the parent's, but the annotation strings decide the
	 * JSON names either way.
	 */
	private String cardOwner;
	private String cvvcode;
	private String cardNumberLastFourDigit;
	private String firstName;
	private String lastName;
	private String cardAddress1;
	private String cardCity;
	private String cardPostalCode;
	private String cardCountry;

	private String creditCardType;	
	private String avsCode;
	

	@JsonGetter("creditCardType")
	@JsonWriteNullProperties
	public String getCreditCardType() {
		return creditCardType;
	}

	@JsonSetter("creditCardType")
	public void setCreditCardType(String creditCardType) {
		this.creditCardType = creditCardType;
	}

	@JsonGetter("cardNumberLastFourDigit")
	@JsonWriteNullProperties
	public void setCardNumberLastFourDigit(String cardNumberLastFourDigit) {
		this.cardNumberLastFourDigit = cardNumberLastFourDigit;
	}

	@JsonGetter("cardNumberLastFourDigit")
	public String getCardNumberLastFourDigit() {
		return cardNumberLastFourDigit;
	}

	/**
	 * The key cvvcode is all lower case, so a peer expecting cvvCode would not match it.
	 */
	@JsonGetter("cvvcode")
	public String getCvvcode() {
		return cvvcode;
	}

	@JsonSetter("cvvcode")
	@JsonWriteNullProperties
	public void setCvvcode(String cvvcode) {
		this.cvvcode = cvvcode;
	}

	/**
	 * cardOwner is sent as its own key, separate from firstName and lastName; setting one does not
	 * fill the others.
	 */
	@JsonGetter("cardOwner")
	public String getCardOwner() {
		return cardOwner;
	}

	@JsonSetter("cardOwner")
	@JsonWriteNullProperties
	public void setCardOwner(String iCardowner) {
		this.cardOwner = iCardowner;
	}

	@JsonGetter("firstName")
	public String getFirstName() {
		return firstName;
	}

	@JsonSetter("firstName")
	@JsonWriteNullProperties
	public void setFirstName(String iFirstName) {
		this.firstName = iFirstName;
	}

	@JsonGetter("lastName")
	public String getLastName() {
		return lastName;
	}

	@JsonSetter("lastName")
	@JsonWriteNullProperties
	public void setLastName(String iLastName) {
		this.lastName = iLastName;
	}

	/**
	 * Only one address line exists, and its key cardAddress1 carries the digit in its name.
	 */
	@JsonGetter("cardAddress1")
	public String getCardAddress1() {
		return cardAddress1;
	}

	@JsonSetter("cardAddress1")
	@JsonWriteNullProperties
	public void setCardAddress1(String iCardAddress1) {
		this.cardAddress1 = iCardAddress1;
	}

	@JsonGetter("cardCity")
	public String getCardCity() {
		return cardCity;
	}

	@JsonSetter("cardCity")
	@JsonWriteNullProperties
	public void setCardCity(String iCardCity) {
		this.cardCity = iCardCity;
	}

	@JsonGetter("cardPostalCode")
	public String getCardPostalCode() {
		return cardPostalCode;
	}

	@JsonSetter("cardPostalCode")
	@JsonWriteNullProperties
	public void setCardPostalCode(String iCardPostalCode) {
		this.cardPostalCode = iCardPostalCode;
	}

	@JsonGetter("cardCountry")
	public String getCardCountry() {
		return cardCountry;
	}

	@JsonSetter("cardCountry")
	@JsonWriteNullProperties
	public void setCardCountry(String iCardCountry) {
		this.cardCountry = iCardCountry;
	}

	/**
	 * avsCode is declared here, not in PaymentRequest, so PaypalPaymentRequest bodies never carry
	 * it.
	 */
	@JsonSetter("avsCode")
	@JsonWriteNullProperties
	public void setAvsCode(String avsCode) {
		this.avsCode = avsCode;
	}

	@JsonGetter("avsCode")
	public String getAvsCode() {
		return avsCode;
	}
}
