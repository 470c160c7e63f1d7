/*
 * Stand-in for the licence library's obfuscator: the licence server cannot be reached here, so
 * nothing is stored that would need obfuscating. It is not the real library.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
    /**
     * Ignores its arguments, whereas the library's constructor builds ciphers from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
