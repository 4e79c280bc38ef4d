/*
 * Stand-in for the Pollfish survey service: it never has a survey. customInit tells the
 * activity, when it listens for that, that no survey is available; show and hide show nothing.
 */
package com.pollfish.main;

import android.app.Activity;
import android.util.Log;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;

public final class PollFish {
    private PollFish() {
    }

    /**
     * Says no survey at once; Pollfish looks for one and answers later.
     */
    public static void customInit(Activity activity, String apiKey, Position position, int padding) {
        if (activity instanceof PollfishSurveyNotAvailableListener) {
            ((PollfishSurveyNotAvailableListener) activity).onPollfishSurveyNotAvailable();
        }
    }

    public static void show() {
        Log.d("PollFish", "no survey to show");
    }

    public static void hide() {
    }
}
