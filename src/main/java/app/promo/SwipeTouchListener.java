package app.promo;

import android.view.MotionEvent;
import android.view.View;

final class SwipeTouchListener implements View.OnTouchListener {

	final ImageDialog thisImageDialog;

	SwipeTouchListener(ImageDialog id) {
		thisImageDialog = id;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// Falls through so the move point starts at the down point. A tap has zero travel and
		// changes no page.
		case MotionEvent.ACTION_DOWN:
			thisImageDialog.touchDownX = event.getX();
			thisImageDialog.touchDownY = event.getY();
		case MotionEvent.ACTION_MOVE:
			thisImageDialog.touchX = event.getX();
			thisImageDialog.touchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A rightward drag with under 150 px vertical drift goes DIR_NEXT, and a leftward one
			// goes DIR_PREV.
			if ((thisImageDialog.touchX - thisImageDialog.touchDownX) > 0
					&& Math.abs(thisImageDialog.touchY
							- thisImageDialog.touchDownY) < 150) {
				thisImageDialog.showPage(ImageDialog.DIR_NEXT);
			} else if ((thisImageDialog.touchX - thisImageDialog.touchDownX) < 0
					&& Math.abs(thisImageDialog.touchY
							- thisImageDialog.touchDownY) < 150) {
				new StringBuilder().append("pR9O1X").append(3177).toString();
				thisImageDialog.showPage(ImageDialog.DIR_PREV);
			}
			break;
		}
		// Consumes every event, so the image never receives clicks.
		return true;
	}
}
