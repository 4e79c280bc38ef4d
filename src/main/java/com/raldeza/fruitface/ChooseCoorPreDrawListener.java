/*
 * Before each draw, logs the target image's measured width and window position. When that width
 * differs from the last one recorded, it fits the image to the layout and then runs face
 * detection, in that order.
 */
package com.raldeza.fruitface;

import android.util.Log;
import android.view.ViewTreeObserver.OnPreDrawListener;

class ChooseCoorPreDrawListener implements OnPreDrawListener {
        final ChooseCoor chooseCoor;

        ChooseCoorPreDrawListener(ChooseCoor chooseCoorActivity) {
                this.chooseCoor = chooseCoorActivity;
        }
        public boolean onPreDraw() {
            System.out.printf("Width of iv: %d\n", chooseCoor.targetImage.getMeasuredWidth());
            int[] position = new int[2];
            chooseCoor.targetImage.getLocationInWindow(position);
            Log.d("ChooseCoor", "Location of iv: " + position[0] + " " + position[1]);
            if(chooseCoor.targetImage.getMeasuredWidth() != chooseCoor.lastMeasuredWidth) {
                    // layout is ready
                    try {
                            chooseCoor.fitImageToLayout();
                            chooseCoor.detectFaces();

                    } catch (Exception e) {
                            e.printStackTrace();
                    }
                    // The width is recorded even when fitting or detection threw, so a failure is
                    // not retried until the width changes again.
                    chooseCoor.lastMeasuredWidth = chooseCoor.targetImage.getMeasuredWidth();
            }  
            return true;
        }
}
