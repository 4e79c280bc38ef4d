/*
 * Click handler that opens the face picker in Blend for the ImageButton given at construction. It
 * passes that button's id, not the id of the clicked view.
 */
package com.raldeza.fruitface;

import android.view.View;
import android.widget.ImageButton;

class BlendImageButtonClickListener implements View.OnClickListener {
        final Blend blend;
		private final ImageButton imageButton;

        BlendImageButtonClickListener(Blend blend, ImageButton imageButton) {
                this.blend = blend;
                this.imageButton = imageButton;
        }

        public void onClick(View v) {
                blend.startFacePicker(imageButton.getId());
        }
}
