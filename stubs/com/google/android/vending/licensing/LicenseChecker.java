/*
 * Stand-in for the licence library's checker: the licence server cannot be reached here, so
 * every check is refused. It is not the real library and grants no licence.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    /** The reason handed to dontAllow: no licence could be confirmed. */
    public static final int NOT_LICENSED = 1;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        // Refuses at once, whereas the library asks the licensing service asynchronously.
        callback.dontAllow(NOT_LICENSED);
    }
}
