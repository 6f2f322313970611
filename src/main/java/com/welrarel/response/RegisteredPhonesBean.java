/*
 * Wraps one phone string bound to the JSON key phone. Jackson fills it through the setter, writes
 * it even when null, and skips unknown keys.
 */
package com.welrarel.response;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisteredPhonesBean {
	
	private String mPhone;
	
	@JsonGetter("phone")
	@JsonWriteNullProperties
	public String getPhone() {
		return mPhone;
	}
	
	@JsonSetter("phone")
	public void setPhone(String mPhone) {
		this.mPhone = mPhone;
	}

}
