/*
 * Stand-in for a Pollfish survey listener interface.
 */
package com.pollfish.interfaces;

public interface PollfishSurveyReceivedListener {
    void onPollfishSurveyReceived(boolean isShort, int points);
}
