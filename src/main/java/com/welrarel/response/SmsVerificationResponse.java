/*
 * Adds no fields of its own: only BaseResponse's status is read, and unknown JSON keys are
 * ignored.
 */
package com.welrarel.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmsVerificationResponse extends BaseResponse {

}
