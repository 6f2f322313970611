/*
 * Response holding a list of rate sheet entries under the JSON key rateSheetList, besides the
 * inherited status fields.
 */
package com.welrarel.response;

import java.util.List;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetRateSheetResponse extends BaseResponse {

	/**
	 * Null, not an empty list, when the JSON lacks rateSheetList.
	 */
	private List<RateSheetBean>	mRateSheetList;

	@JsonGetter("rateSheetList")
	@JsonWriteNullProperties
	public List<RateSheetBean> getRateSheetList() {
		return mRateSheetList;
	}

	@JsonSetter("rateSheetList")
	public void setRateSheetList(List<RateSheetBean> rateSheetList) {
		mRateSheetList = rateSheetList;
	}
}
