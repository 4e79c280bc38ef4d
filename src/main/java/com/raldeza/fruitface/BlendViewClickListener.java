/*
 * Click handler that selects a Blend category by the id of the view that was clicked.
 */
package com.raldeza.fruitface;

import android.view.View;

class BlendViewClickListener implements View.OnClickListener {
        final Blend blend;

        BlendViewClickListener(Blend blend) {
                this.blend = blend;
        }

        public void onClick(View v) {
                blend.selectCategory(v.getId());
        }
}
