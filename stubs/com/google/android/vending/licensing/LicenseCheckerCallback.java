/*
 * Stand-in for the licence library's callback interface: the licence server cannot be reached
 * here, so this project ships this small replacement. It is not the real library.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
