/*
 * Retry click handler that asks Blend to start the purchase again, ignoring which view was
 * clicked.
 */
package com.raldeza.fruitface;

import android.view.View;

class BlendRetryClickListener implements View.OnClickListener {
        final Blend blend;

        BlendRetryClickListener(Blend blend) {
                this.blend = blend;
        }

        public void onClick(View v) {
                blend.requestPurchase();
        }
}
