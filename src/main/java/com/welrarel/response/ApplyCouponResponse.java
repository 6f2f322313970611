/*
 * Response to applying a coupon: the inherited status fields plus one couponStatus string, which
 * stays null when the JSON lacks it; JSON fields the class does not declare are skipped.
 */
package com.welrarel.response;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplyCouponResponse extends BaseResponse {

	private String mCouponStatus;

	@JsonGetter("couponStatus")
	@JsonWriteNullProperties
	public String getCouponStatus() {
		return mCouponStatus;
	}

	@JsonSetter("couponStatus")
	public void setCouponStatus(String couponStatus) {
		mCouponStatus = couponStatus;
	}
}
