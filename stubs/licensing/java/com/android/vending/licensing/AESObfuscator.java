/*
 * Stand-in for AESObfuscator of the licensing library (obfuscator keyed by salt, package and
 * device). The stand-in stores nothing, so it keeps and derives no key.
 */
package com.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    /**
     * Ignores all three arguments, where the library derives its AES key from the salt, package
     * and device id.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
