/*
 * Before each draw, takes the main image's measured width as the face width and fits the face
 * height to it. It reloads the current fruit only when the width or the selected fruit differs
 * from the values of the last load, so the reload does not repeat on every frame.
 */
package com.raldeza.fruitface;

import android.view.ViewTreeObserver.OnPreDrawListener;

class BlendPreDrawListener implements OnPreDrawListener {
        final Blend blend;

        BlendPreDrawListener(Blend blend) {
                this.blend = blend;
        }
        public boolean onPreDraw() {
            blend.faceWidth = blend.mainImage.getMeasuredWidth();
            
            //Align height to width based on proportions
            if (blend.fruitBitmap != null) {
            	// Keeps the fruit bitmap's aspect ratio: a 600x800 bitmap at width 300 gives
            	// height 400. Without a bitmap the old height stays.
            	blend.faceHeight = (int) ((double) blend.faceWidth * blend.fruitBitmap.getHeight() / blend.fruitBitmap.getWidth());
            }
            if(blend.faceWidth != blend.laidOutFaceWidth || blend.laidOutFruit != blend.selectedFruit) {
                    blend.laidOutFaceWidth = blend.faceWidth;
                    blend.laidOutFruit = blend.selectedFruit;
                // layout is ready
                    blend.loadCurrentFruit();
                }    
                
                return true;
        }
}
