/*
 * JSON body with the single key apiToken. The final parameter on the setter only stops
 * reassignment inside the method.
 */
package com.welrarel.request;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

public class GetAvailableDdiRequest extends BaseRequest{
    private String mApiToken;
    @JsonGetter("apiToken")
    @JsonWriteNullProperties
	public String getApiToken() {
		return mApiToken;
	}
    @JsonSetter("apiToken")
	public void setApiToken(final String iApiToken) {
		this.mApiToken = iApiToken;
	}
}
