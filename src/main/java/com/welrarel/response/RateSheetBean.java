/*
 * One rate-sheet row read from JSON: country identification strings and two rate strings, each
 * bound by Jackson to the key named in its annotations. It does not extend BaseResponse, so it
 * carries no status of its own. Only the two rate setters hold logic: a null or empty rate is
 * stored as the string 0.0.
 */
package com.welrarel.response;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RateSheetBean {
	
	private String mCountryIso;
	private String mCountryAndPrefix;
	private String mCountryCode;
	/**
	 * A null or empty value is never stored here through the setter, but a row whose JSON has no
	 * lRate key never calls the setter, so the getter then returns null.
	 */
	private String mLRate;
	private String mMRate;
	private String mCountryName;
	
	@JsonGetter("countryIso")
	@JsonWriteNullProperties
	public String getCountryIso() {
		return mCountryIso;
	}
	
	@JsonSetter("countryIso")
	public void setCountryIso(String mCountryIso) {
		this.mCountryIso = mCountryIso;
	}
	
	@JsonGetter("countryAndPrefix")
	@JsonWriteNullProperties
	public String getCountryAndPrefix() {
		return mCountryAndPrefix;
	}
	
	@JsonSetter("countryAndPrefix")
	public void setCountryAndPrefix(String mCountryAndPrefix) {
		this.mCountryAndPrefix = mCountryAndPrefix;
	}
	
	@JsonGetter("countryCode")
	@JsonWriteNullProperties
	public String getCountryCode() {
		return mCountryCode;
	}
	
	@JsonSetter("countryCode")
	public void setCountryCode(String mCountryCode) {
		this.mCountryCode = mCountryCode;
	}
	
	@JsonGetter("lRate")
	@JsonWriteNullProperties
	public String getLRate() {
		return mLRate;
	}
	
	@JsonSetter("lRate")
	public void setLRate(String mLRate) {
		if(mLRate!=null&&!mLRate.isEmpty()){
			this.mLRate = mLRate;
		}else{
			this.mLRate="0.0";
		}
		
	}
	
	@JsonGetter("mRate")
	@JsonWriteNullProperties
	public String getMRate() {
		return mMRate;
	}
	
	@JsonSetter("mRate")
	public void setMRate(String mMRate) {
		// Same rule as setLRate: null or empty becomes "0.0", and any other value is kept as is.
		if(mMRate!=null&&!mMRate.isEmpty()){
			this.mMRate = mMRate;
		}else{
			this.mMRate="0.0";
		}
	}

	@JsonGetter("countryName")
	@JsonWriteNullProperties
	public String getCountryName() {
		return mCountryName;
	}
	
	@JsonSetter("countryName")
	public void setCountryName(String mCountryName) {
		this.mCountryName = mCountryName;
	}

}
