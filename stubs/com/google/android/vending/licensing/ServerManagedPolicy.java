/*
 * Stand-in for the licence library's policy: the licence server cannot be reached here, so it
 * holds nothing. It is not the real library.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    /**
     * Keeps nothing, whereas the library's policy stores server responses in preferences.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
