/*
 * Stand-in for a Pollfish survey listener interface.
 */
package com.pollfish.interfaces;

public interface PollfishSurveyCompletedListener {
    void onPollfishSurveyCompleted(boolean isShort, int points);
}
