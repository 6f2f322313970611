/*
 * Binder that gives clients bound to the service the SipService instance it was built with.
 */
package com.welrarel.sip;

import android.os.Binder;

public class SipBinder extends Binder {
    final SipService service;

    public SipBinder(SipService service) {
        this.service = service;
    }

    public SipService getService() {
        return service;
    }
}
