/*
 * Stand-in for Obfuscator of the licensing library (hides the stored licence answer).
 * Only the type is needed.
 */
package com.android.vending.licensing;

public interface Obfuscator {
}
