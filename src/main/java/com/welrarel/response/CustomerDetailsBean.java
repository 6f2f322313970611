/*
 * Customer contact and address details: first and last name, email, street address, country, city
 * and zip code, each a String bound to the JSON key named in its annotations. Every field is null
 * until set, whether by Jackson or by a caller, and JSON fields the class does not declare are
 * skipped on reading.
 */
package com.welrarel.response;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerDetailsBean {

	private String	mFirstName;
	private String	mLastName;
	private String	mEmail;
	private String	mAddress;
	private String	mCountry;
	private String	mCity;
	/**
	 * Kept as a String rather than a number, so zip codes with leading zeros or letters survive
	 * unchanged, for example 01234 stays 01234.
	 */
	private String	mZipCode;

	@JsonGetter("firstName")
	@JsonWriteNullProperties
	public String getFirstName() {
		return mFirstName;
	}

	@JsonSetter("firstName")
	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	@JsonGetter("lastName")
	@JsonWriteNullProperties
	public String getLastName() {
		return mLastName;
	}

	@JsonSetter("lastName")
	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	@JsonGetter("email")
	@JsonWriteNullProperties
	public String getEmail() {
		return mEmail;
	}

	@JsonSetter("email")
	public void setEmail(String email) {
		mEmail = email;
	}

	@JsonGetter("address")
	@JsonWriteNullProperties
	public String getAddress() {
		return mAddress;
	}

	@JsonSetter("address")
	public void setAddress(String address) {
		mAddress = address;
	}

	@JsonGetter("country")
	@JsonWriteNullProperties
	public String getCountry() {
		return mCountry;
	}

	@JsonSetter("country")
	public void setCountry(String country) {
		mCountry = country;
	}

	@JsonGetter("city")
	@JsonWriteNullProperties
	public String getCity() {
		return mCity;
	}

	@JsonSetter("city")
	public void setCity(String city) {
		mCity = city;
	}

	@JsonGetter("zipCode")
	@JsonWriteNullProperties
	public String getZipCode() {
		return mZipCode;
	}

	@JsonSetter("zipCode")
	public void setZipCode(String zipCode) {
		mZipCode = zipCode;
	}
}
