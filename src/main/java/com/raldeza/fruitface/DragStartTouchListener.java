/*
 * On finger down, starts a drag of the touched view, with the shadow anchored where the finger
 * landed.
 */
package com.raldeza.fruitface;

import android.content.ClipData;
import android.view.MotionEvent;
import android.view.View;

final class DragStartTouchListener implements View.OnTouchListener{

	final ChooseCoor chooser;

	DragStartTouchListener(ChooseCoor chooser) {
		this.chooser = chooser;
		
	}

	public boolean  onTouch(View view, MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			ClipData data = ClipData.newPlainText("", "");
			int touchX = (int)motionEvent.getX();
			int touchY = (int)motionEvent.getY();
			WeakDragShadowBuilder shadowBuilder = new WeakDragShadowBuilder(
					view, touchX, touchY);
			// The view itself is passed as local state so the drop listener can move it. It stays
			// hidden until the drag ends.
			view.startDrag(data, shadowBuilder, view, 0);
			view.setVisibility(View.INVISIBLE);
			return true;

		}
		return false;
	}
}
