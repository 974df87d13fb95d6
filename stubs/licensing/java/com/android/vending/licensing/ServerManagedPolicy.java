/*
 * Stand-in for ServerManagedPolicy of the licensing library (policy kept by the licence server).
 * It stores nothing and allows nothing.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
