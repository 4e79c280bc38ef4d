/*
 * Click handler that selects a category in Blend by the clicked view's own id.
 */
package com.raldeza.fruitface;

import android.view.View;

class BlendClickListener implements View.OnClickListener {
        final Blend blend;

        BlendClickListener(Blend blend) {
                this.blend = blend;
        }

        public void onClick(View v) {
                blend.selectCategory(v.getId());
        }
}
