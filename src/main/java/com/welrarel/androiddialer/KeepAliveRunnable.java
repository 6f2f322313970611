/*
 * When run, pings the dialog's pad view, and does nothing while that view is null.
 */
package com.welrarel.androiddialer;

final class KeepAliveRunnable implements Runnable {

    final CallDialog2 dialog;

    public KeepAliveRunnable(CallDialog2 calldialog) {
        dialog = calldialog;
        Thread t = new Thread();
        t.start();
    }

    @Override
    public final void run() {
        if (dialog.padView != null) {
            dialog.padView.ping();
        }
    }
}
