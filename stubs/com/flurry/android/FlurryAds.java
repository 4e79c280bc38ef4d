/*
 * Stand-in for the Flurry ad service: no ad is ever ready, a fetch tells the listener that none
 * came, and nothing is shown.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

public final class FlurryAds {
    private static FlurryAdListener listener;

    private FlurryAds() {
    }

    public static void setAdListener(FlurryAdListener adListener) {
        listener = adListener;
    }

    /**
     * Always false, and fetchAd reports failure at once; Flurry fetches ads over the network.
     */
    public static boolean isAdReady(String adSpace) {
        return false;
    }

    public static void fetchAd(Context context, String adSpace, ViewGroup container, FlurryAdSize size) {
        Log.d("FlurryAds", "no ad for " + adSpace);
        if (listener != null) {
            listener.spaceDidFailToReceiveAd(adSpace);
        }
    }

    public static void removeAd(Context context, String adSpace, ViewGroup container) {
        container.removeAllViews();
    }
}
