/*
 * Stand-in for the Flurry ad types (no ad is ever offered, so none is named).
 */
package com.flurry.android;

public enum FlurryAdType {
}
