/*
 * Receives the result of a Google Play licence check and decides whether the app gets its market
 * licence code. A successful check sets the code, stores a date-and-device token in tok.txt and
 * enabled.marketToken, then initialises the configuration. A refused check can still pass if the
 * stored token equals Token(i) for some i from 10 down to 0. An application error clears both the
 * code and the stored token file. All state is shared through static fields of enabled, setup,
 * uiapp and util, and Execute acts only while no real licence code is set.
 */
package com.belbelor.android;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.belbelor.Base64;
import com.belbelor.SDK_util;
import com.belbelor.enabled;
import com.belbelor.setup;
import com.belbelor.uiapp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** a function class that contains callback methods for the Google Play licence checker,
 * and contains helper routines for the LicenseChecker
 */

class LicChkCB implements LicenseCheckerCallback {
    /**
     * Log tags are the fully qualified class name plus the method name; for example,
     * TAG_S("Token") gives "com.belbelor.android.LicChkCB.Token".
     */
    private final static String TAG_C = LicChkCB.class.getName();
    private static String TAG_S(final String a) {
        return TAG_C + "." + a;
    }

    /**
     * Returns the 16-byte MD5 digest of the string's bytes in the platform default charset, or
     * null if MD5 is unavailable; Token passes that result straight to Base64.encode.
     */
    private static byte [] md5(final String s) {
        MessageDigest MD;
        try {
            MD = MessageDigest.getInstance("MD5");
            MD.update(s.getBytes());
            return (MD.digest());
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    // compute a token from the date n days ago and the device ID
    private static String Token(final int n_in) {
        final String TAG = TAG_S("Token");
        String tok;

        tzTime t1 = new tzTime();
        int n = n_in;
        t1.nDays(n, 0);
        t1.toDate();
        // include the device ID
        tok = t1.time + "_" + SDK_util.Stable_DeviceID(1);
        // The token depends only on t1.time and the device ID, so calls with the same inputs
        // reproduce the same string, which is what TokenN compares against the stored value.
        tok = Base64.encode(md5(tok), 0);

        if (enabled.marketTokenDisp) {
            SDK_util.Log_t(TAG, "n=" + SDK_util.StrBlk(n_in, -2) + " time=" + t1.time + " " + SDK_util.Apo(tok));
        }

        return tok;
    }

    // see if a stored token-date is valid, and how old it is
    // return n= -1 if not
    public static int TokenN() {
        final String TAG = TAG_S("TokenN");
        int n;
        String t;

        if (enabled.marketTokenDisp) {
            SDK_util.Log_t(TAG, "token=" + SDK_util.Apo(enabled.marketToken));
        }

        n = -1;

        // When alwaysChkGooPlay is set, no stored token is accepted and the result stays -1.
        if (!enabled.alwaysChkGooPlay) {
            // accept tokens of the last 10 days
            for (int i = 10; i >= 0; i--) {
                // SetMarketLicense stores Token(10). If Token(i) uses the date i days back, that
                // stored token equals Token(10-k) k days later, so n falls from 10 to 0 as the
                // token ages and becomes -1 after ten days.
                t = Token(i);
                if (t.equals(enabled.marketToken)) {
                    n = i;
                    return n;
                }
            }
        }
        return n;
    }

    private static void SetMarketLicense(final boolean valid, final boolean valid_token, final int n) {
        final String TAG = TAG_S("SetMarketLicense");

        // The market code is granted after either a live approval or an accepted stored token;
        // otherwise the code becomes the placeholder that Execute treats as unlicensed.
        setup.licenseCode = (valid || valid_token) ? uiapp.fLicenseMarket : "XXXX-XXXX-XXXX-XXXX";
        SDK_util.Log_t(TAG, "valid=" + valid + " / valid_token=" + valid_token + " " + SDK_util.Parans(n));
        uiapp.UpdateLicense();
        // store the current marketToken
        if (valid) {
            // Only a live approval refreshes the token, so acceptance through a stored token never
            // extends its life. The file and the cached value are rewritten only when the fresh
            // token differs from the stored one.
            String tNew = Token(10);
            if (tNew.equals(enabled.marketToken)) {
                if (enabled.marketTokenDisp) {
                    SDK_util.Log_t(TAG, "valid token: " + SDK_util.Apo(tNew));
                }
            } else {
                SDK_util.VA_Write("tok.txt", tNew, false);
                enabled.marketToken = tNew;
                if (enabled.marketTokenDisp) {
                    SDK_util.Log_t(TAG, "update token: " + SDK_util.Apo(tNew));
                }
            }
        }

        if (valid || valid_token) {
            // now that we have a valid licence, initialise the configuration
            short err = uiapp.InitConfig();
            SDK_util.Log_t(TAG, "err=" + err);
        }
    }

    // function to act on the result of the GOP check
    public static void Execute(final String txt, final boolean valid, boolean valid_token, int n, final boolean err) {
        final String TAG = TAG_S("Execute");
        // Reset on every callback, whatever the outcome.
        enabled.tsync_blocked = false;
        if (err) {
            setup.licenseCode = "XXXX-XXXX-XXXX-XXXX";
            SDK_util.VA_Write("tok.txt", "", false); // force next one INVALID
        }
        // A code counts as a licence only when it is non-empty and not the placeholder. An error
        // has just set the placeholder, so that path always enters the block below, while an
        // already-licensed app skips all further handling.
        boolean lic = !SDK_util.empty(setup.licenseCode) && !SDK_util.eq(setup.licenseCode, "XXXX-XXXX-XXXX-XXXX");
        SDK_util.Log_t(TAG, txt + " / valid=" + valid + " lic=" + lic + " / timeout=" + LicenseChecker.timeout + " / resumeDone=" + enabled.resumeDone + " / wantToRun=" + enabled.wantToRun);

        if (!lic) {
            if (LicenseChecker.timeout) {
                uiapp.fLicenseErr = "TIMEOUT";
            }
            util.fIsDoneD = false;
            util.fIsDone = false;

            if (enabled.resumeDone && !enabled.wantToRun) {
                main_util.fThread.UpdB(2);
            }

            String info = "";
            // The stored token is tried only when the check refused without an error; an error
            // never falls back to the token, and a matching n is passed on for logging.
            if (!valid && !valid_token && !err) {
                n = TokenN();
                if (n >= 0) {
                    if (enabled.marketTokenDisp) {
                        info += " token=" + n;
                    }
                    valid_token = true;
                }
            }
            SDK_util.Log_t(TAG, "before SetMarketLicense" + info);
            SetMarketLicense(valid, valid_token, n);
            SDK_util.Log_t(TAG, "after  SetMarketLicense");
            enabled.androidResponse = true;
            util.fIsDoneD = false;
            util.fIsDone = false;
            if (enabled.resumeDone && !enabled.wantToRun) {
                main_util.fThread.UpdB(2);
            }
            // A pending run request becomes an active session once a licence result has been
            // applied.
            if (enabled.wantToRun) {
                enabled.duringSession = true;
                enabled.wantToRun = false;
            }
            SDK_util.Log_t(TAG, "wantToRun=" + enabled.wantToRun + " during=" + enabled.duringSession);
        }
    }

    @Override
    public void allow() {
        Execute("allow", true, false, -1, false);
    }

    @Override
    public void dontAllow() {
        // A refusal passes no error flag, so Execute may still accept a stored token.
        Execute("don't allow", false, false, -1, false);
    }

    @Override
    public void applicationError(final LicenseCheckerCallback.ApplicationErrorCode errorCode) {
        // The error code's text is kept in fLicenseErr before Execute runs with err set, which
        // clears the licence code and the stored token file.
        uiapp.fLicenseErr = errorCode + "";
        Execute("applicationError=" + errorCode, false, false, -1, true);
    }
}
