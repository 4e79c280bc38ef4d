/*
 * Click handler that selects a category in Blend by the id of the Button given at construction,
 * not by the id of the view that was clicked.
 */
package com.raldeza.fruitface;

import android.view.View;
import android.widget.Button;

class BlendButtonClickListener implements View.OnClickListener {
        final Blend blend;
		private final Button button;

        BlendButtonClickListener(Blend blend, Button button) {
                this.blend = blend;
                this.button = button;
        }

        public void onClick(View v) {
                blend.selectCategory(button.getId());
        }
}
