/*
 * JSON body carrying two string keys, currency and apiToken, each null until its setter runs;
 * Jackson 1.x annotations on the getters and setters bind them.
 */
package com.welrarel.request;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

public class GetRateSheetRequest extends BaseRequest{
    private String mApiToken;
    private String mCurrency;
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
}
