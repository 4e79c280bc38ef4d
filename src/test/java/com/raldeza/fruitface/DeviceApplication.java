/*
 * Writes a fixed device id into the secure settings, then hands over to MyApplication.
 */
package com.raldeza.fruitface;

import android.provider.Settings;

/**
 * The device's stand-in for the app under Robolectric (robolectric.properties names it): a real
 * device has an ANDROID_ID, which Robolectric leaves unset, so one is set before MyApplication
 * starts.
 */
public class DeviceApplication extends MyApplication {
    @Override
    public void onCreate() {
        // Written before super.onCreate, which is where MyApplication starts.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric0001");
        super.onCreate();
    }
}
