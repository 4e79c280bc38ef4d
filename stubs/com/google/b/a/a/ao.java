/*
 * Stand-in for an obfuscated analytics class, under its given name: a(id) only logs the
 * tracking id it is given.
 */
package com.google.b.a.a;

import android.content.Context;
import android.util.Log;

public final class ao {
    private static ao instance;

    private ao() {
    }

    public static synchronized ao a(Context context) {
        if (instance == null) {
            instance = new ao();
        }
        return instance;
    }

    public void a(String trackingId) {
        Log.d("ao", "tracking id " + trackingId);
    }
}
