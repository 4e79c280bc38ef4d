/*
 * Click handler that asks the Blend activity to start a purchase, whichever view was clicked.
 */
package com.raldeza.fruitface;

import android.view.View;

class BlendActionClickListener implements View.OnClickListener {
        final Blend blend;

        BlendActionClickListener(Blend blend) {
                this.blend = blend;
        }

        public void onClick(View v) {
                blend.requestPurchase();
        }
}
