/*
 * Stand-in for Facebook's app events logger: activation is only logged.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    /**
     * Only logs; Facebook's logger reports the activation to Facebook.
     */
    public static void activateApp(Context context, String applicationId) {
        Log.d("AppEventsLogger", "activateApp " + applicationId);
    }
}
