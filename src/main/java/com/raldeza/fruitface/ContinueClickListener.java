/*
 * On a continue click, saves and shows the result only when Blend reports the current fruit as
 * unlocked. Otherwise it shows a long toast, built on the application context, telling the user to
 * buy the image.
 */
package com.raldeza.fruitface;

import android.view.View;
import android.widget.Toast;

class ContinueClickListener implements View.OnClickListener {
        final Blend blend;

        ContinueClickListener(Blend blend) {
                this.blend = blend;
        }

        @Override
        public void onClick(View v) {
            
            if(blend.isCurrentFruitUnlocked()){
                    blend.saveAndShowResult();
            }
            else {
                    CharSequence text = "Buy the image to continue.";
                    int duration = Toast.LENGTH_LONG;

                    Toast toast = Toast.makeText(blend.getApplicationContext(), text, duration);
                    toast.show();
            }
        }
}
