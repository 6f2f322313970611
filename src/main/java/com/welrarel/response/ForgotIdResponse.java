/*
 * Carries only the inherited status code, message and exception text.
 */
package com.welrarel.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ForgotIdResponse extends BaseResponse {
}
