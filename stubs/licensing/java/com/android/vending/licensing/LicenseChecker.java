/*
 * Stand-in for LicenseChecker of the licensing library (client of the store's licence server).
 * It asks no server and always refuses: checkAccess answers dontAllow().
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    /**
     * True when the last check ran out of time. The stand-in never waits for a server, so it stays
     * false.
     */
    public static boolean timeout = false;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /**
     * The answer comes on a thread of its own, as a server's answer would: the caller may be the UI
     * thread, and the callback (LicChkCB.Execute) may wait for the UI thread.
     */
    public void checkAccess(final LicenseCheckerCallback callback) {
        // The library answers allow() at once when its policy grants access, and otherwise asks
        // the store's licensing service; this stub does neither and always refuses.
        timeout = false;
        new Thread(new Runnable() {
            public void run() {
                callback.dontAllow();
            }
        }, "LicenseChecker").start();
    }
}
