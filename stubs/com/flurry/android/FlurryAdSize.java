/*
 * Stand-in for the Flurry ad sizes.
 */
package com.flurry.android;

public enum FlurryAdSize {
    /**
     * Only FULLSCREEN; Flurry also defines banner sizes.
     */
    FULLSCREEN
}
