/*
 * Click handler that starts the camera in TakePicture whenever its view is clicked, whichever view
 * that is.
 */
package com.raldeza.fruitface;

import android.view.View;

class TakePictureClickListener implements View.OnClickListener {
        final TakePicture takePicture;

        TakePictureClickListener(TakePicture takePicture) {
                this.takePicture = takePicture;
        }
        public void onClick(View v) {
                takePicture.startCamera();
        }
}
