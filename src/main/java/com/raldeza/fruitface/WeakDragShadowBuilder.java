package com.raldeza.fruitface;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Drag shadow that holds its view only weakly. Once the view is gone, nothing is drawn and the
 * shadow metrics are left unset.
 */
class WeakDragShadowBuilder extends View.DragShadowBuilder {
	private WeakReference<View> viewRef;
	public int shadowTouchX;
	public int shadowTouchY;

	public WeakDragShadowBuilder(View view, int touchX, int touchY) {
		super();
		
		this.viewRef = new WeakReference<View>(view);
		// This is the touch point inside the view, so the shadow stays under the finger where the
		// drag began.
		this.shadowTouchX = touchX;
		this.shadowTouchY = touchY;
		
	}

	@Override
	public void onDrawShadow(Canvas canvas) {
		// Draw the view into the given canvas.
		View view = this.viewRef.get();
		if (view != null) {
			view.draw(canvas);
		}
	}

	@Override
	public void onProvideShadowMetrics(Point shadowSize, Point touchPoint) {
		// Set the size parameters for the shadow.
		View view = this.viewRef.get();
		if (view != null) {
			int width = view.getWidth();
			int height = view.getHeight();

			// Set the size of the shadow.
			shadowSize.set(width, height);

			// Keep the touch point where the view was touched.
			touchPoint.set(shadowTouchX,
					shadowTouchY);
		}
	}
}
