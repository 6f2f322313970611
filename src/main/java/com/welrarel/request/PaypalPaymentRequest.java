/*
 * Adds nothing to PaymentRequest, so its JSON body has only the inherited keys.
 */
package com.welrarel.request;

public class PaypalPaymentRequest extends PaymentRequest{
}
