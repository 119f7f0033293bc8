/*
 * Turns horizontal swipes on the dialog image into page changes. A down event records the start
 * point and falls through to also set the current point, a move updates the current point, and an
 * up event compares the two.
 */
package app.promo;

import android.view.MotionEvent;
import android.view.View;

final class SwipeTouchListener implements View.OnTouchListener {

	final ImageDialog imageDialog;

	SwipeTouchListener(ImageDialog dialog) {
		imageDialog = dialog;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			imageDialog.touchDownX = event.getX();
			imageDialog.touchDownY = event.getY();
		case MotionEvent.ACTION_MOVE:
			imageDialog.touchX = event.getX();
			imageDialog.touchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A rightward drag with under 150 px of vertical travel calls DIR_NEXT and a leftward
			// one calls DIR_PREV: from (100,200) to (300,260), dx is 200 and dy is 60, so DIR_NEXT
			// runs. A tap with no movement has dx 0 and changes nothing.
			if ((imageDialog.touchX - imageDialog.touchDownX) > 0
					&& Math.abs(imageDialog.touchY
							- imageDialog.touchDownY) < 150) {
				imageDialog.showPage(ImageDialog.DIR_NEXT);
			} else if ((imageDialog.touchX - imageDialog.touchDownX) < 0
					&& Math.abs(imageDialog.touchY
							- imageDialog.touchDownY) < 150) {
				new StringBuilder().append("pR9O1X").append(3177).toString();
				imageDialog.showPage(ImageDialog.DIR_PREV);
			}
			break;
		}
		// Consuming every event keeps the later move and up events of the gesture coming to this
		// listener.
		return true;
	}
}
