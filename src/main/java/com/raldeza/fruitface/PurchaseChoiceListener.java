/*
 * On the survey choice in the purchase dialog, logs the choice and closes the dialog first. Then,
 * when Blend flags surveys as unavailable, it shows a notice with centred text telling the user to
 * try again tomorrow. Otherwise it shows the PollFish survey.
 */
package com.raldeza.fruitface;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pollfish.main.PollFish;

import java.util.HashMap;
import java.util.Map;

class PurchaseChoiceListener implements DialogInterface.OnClickListener {
        final Blend blend;

        PurchaseChoiceListener(Blend blend) {
                this.blend = blend;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("Survey or In-App", "Survey");
                FlurryAgent.logEvent("Pressed_Purchase", articleParams);
                dialog.cancel();
                if (blend.surveyNotAvailable) {
                	FlurryAgent.logEvent("Seen Survey Not Available");
                	AlertDialog.Builder builder = new AlertDialog.Builder(blend.activity);
            	    builder.setMessage("Survey Not Available. Try Again Tomorrow");
            	    builder.setPositiveButton("OK", new SurveyUnavailableListener(this));
            	    AlertDialog unavailableDialog = builder.show();
                    // Lets a tap outside the notice close it, in addition to its OK button.
                    unavailableDialog.setCanceledOnTouchOutside(true);
                    // Must call show() prior to fetching text view
                    TextView messageText = (TextView)unavailableDialog.findViewById(android.R.id.message);
                    // android.R.id.message is the platform id of an AlertDialog's message
                    // TextView, so the lookup finds the notice text that gets centred here.
                    messageText.setGravity(Gravity.CENTER);
                } else {
                	PollFish.show();
                }    
        }
}
