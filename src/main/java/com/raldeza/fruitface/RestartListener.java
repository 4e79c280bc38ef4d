/*
 * Restarts Blend by finishing it and starting a new activity from the same Intent, so the new
 * instance receives the original extras.
 */
package com.raldeza.fruitface;

import android.content.DialogInterface;
import android.content.Intent;

class RestartListener implements DialogInterface.OnClickListener {
        final Blend blend;

        RestartListener(Blend blend) {
                this.blend = blend;
        }

        public void onClick(DialogInterface dialog, int which) {
                Intent intent = blend.getIntent();
                blend.finish();
                blend.startActivity(intent);
        }
}
