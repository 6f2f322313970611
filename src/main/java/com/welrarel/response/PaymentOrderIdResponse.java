/*
 * Carries the order identifiers of a server reply as two strings on top of what BaseResponse maps.
 * Jackson fills them from the JSON keys orderId and totalPayOrderId and writes them back under the
 * same keys, nulls included.
 */
package com.welrarel.response;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * JSON keys with no matching setter are skipped, so deserialization does not fail on them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentOrderIdResponse extends BaseResponse {
	
	private String mOrderId;
	private String mTotalPayOrderId;
	
	@JsonGetter("orderId")
	@JsonWriteNullProperties
	public String getOrderId() {
		return mOrderId;
	}
	
	@JsonSetter("orderId")
	public void setOrderId(String mOrderId) {
		this.mOrderId = mOrderId;
	}
	
	@JsonGetter("totalPayOrderId")
	@JsonWriteNullProperties
	public String getTotalPayOrderId() {
		return mTotalPayOrderId;
	}
	
	@JsonSetter("totalPayOrderId")
	public void setTotalPayOrderId(String mTotalPayOrderId) {
		this.mTotalPayOrderId = mTotalPayOrderId;
	}

}
