/*
 * Declares a public interface with no methods, so implementing it requires nothing.
 */
package com.welrarel.androiddialer;

public interface DialerCallback {
}
