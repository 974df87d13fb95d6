/*
 * Stand-in for Policy of the licensing library (decides on the licence server's answer).
 * Only the type is needed: the stand-in checker refuses without asking it.
 */
package com.android.vending.licensing;

/**
 * Declares no methods, unlike the library's interface, which declares processServerResponse and
 * allowAccess.
 */
public interface Policy {
}
