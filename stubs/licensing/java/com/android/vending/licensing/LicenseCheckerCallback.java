/*
 * Stand-in for LicenseCheckerCallback of the licensing library (the answer of the licence server).
 * The stand-in checker only ever calls dontAllow().
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

    public void allow();

    public void dontAllow();

    public void applicationError(ApplicationErrorCode errorCode);

    /**
     * The stand-in raises no application error, so no code is declared.
     */
    public enum ApplicationErrorCode {
    }
}
