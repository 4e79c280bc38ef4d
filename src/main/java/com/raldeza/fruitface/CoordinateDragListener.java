/*
 * Moves a dragged view when it is dropped. The view arrives as the drag's local state. On drag
 * start the touch-to-margin offset is recorded, and on drop that offset sets the view's new
 * margins, corrected by the screen positions of the layouts.
 */
package com.raldeza.fruitface;

import android.view.DragEvent;
import android.view.View;
import android.widget.RelativeLayout;

class CoordinateDragListener implements View.OnDragListener{

	
	
	final ChooseCoor chooser;
	int touchX, touchY;
	/**
	 * Gap between the touch point and the view's left and top margins. It is set on drag start and
	 * read on drop.
	 */
	int offsetX, offsetY;

	CoordinateDragListener(ChooseCoor chooser) {
		this.chooser = chooser;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		/*	Coordinates	*/
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		View view = (View) event.getLocalState();
		RelativeLayout.LayoutParams params;
		try{
		params = (RelativeLayout.LayoutParams) view
				.getLayoutParams();}
		catch(Exception e){
			// A null local state or non-RelativeLayout params ends handling here. Returning false
			// on drag start means this listener gets no further events for that drag.
			return false;
		}
		
		int[] imageLoc = new int[2];
		chooser.targetImage.getLocationOnScreen(imageLoc);
		RelativeLayout subLayout = (RelativeLayout) chooser.findViewById(R.id.subDraggingLayout);
		RelativeLayout layout = (RelativeLayout) chooser
				.findViewById(R.id.draggingLayout);
		int[] subLayoutLoc = new int[2];
		int[] layoutLoc = new int[2];
		subLayout.getLocationOnScreen(subLayoutLoc);
		layout.getLocationOnScreen(layoutLoc);

		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
			this.offsetX = this.touchX - params.leftMargin;
			this.offsetY = this.touchY - params.topMargin;
			break;
		case DragEvent.ACTION_DRAG_ENTERED:
			break;
		case DragEvent.ACTION_DRAG_LOCATION:
		case DragEvent.ACTION_DRAG_EXITED:
			break;
		// Example: touchX 150, offsetX 20, image at screen x 40, sub-layout at 30 and layout at 10
		// give leftMargin 150 - 20 + 40 - (30 - 10) = 170.
		case DragEvent.ACTION_DROP:
			// Dropped, move the view to the drop position
			params.leftMargin = this.touchX - this.offsetX + imageLoc[0] - (subLayoutLoc[0] - layoutLoc[0]);
			params.topMargin  = this.touchY - this.offsetY + imageLoc[1] - (subLayoutLoc[1] - layoutLoc[1]);
			view.requestLayout();
			view.setVisibility(View.VISIBLE);
			break;
		case DragEvent.ACTION_DRAG_ENDED:
			// A drag released off the target or not accepted gets no drop, so the marker is shown
			// again here too.
			view.setVisibility(View.VISIBLE);
		}
		return true;

	}
}
