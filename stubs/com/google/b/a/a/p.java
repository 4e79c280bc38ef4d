/*
 * Stand-in for an obfuscated analytics class, under its given name: one instance per
 * application; activity starts and stops and the hits built by au are only logged.
 */
package com.google.b.a.a;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class p {
    private static p instance;

    private p() {
    }

    public static synchronized p a(Context context) {
        if (instance == null) {
            instance = new p();
        }
        return instance;
    }

    public void a(Activity activity) {
        Log.d("p", "start " + activity.getClass().getSimpleName());
    }

    public void b(Activity activity) {
        Log.d("p", "stop " + activity.getClass().getSimpleName());
    }

    public void a(Map<String, String> hit) {
        Log.d("p", "hit " + hit);
    }
}
