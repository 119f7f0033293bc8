/*
 * Moves the image dialog one page in the DIR_PREV direction, which raises its page index unless it
 * is already on the last image.
 */
package app.promo;

import android.view.View;

final class DialogPrevListener implements View.OnClickListener {
	final ImageDialog imageDialog;

	DialogPrevListener(ImageDialog dialog) {
		imageDialog = dialog;
	}

	public final void onClick(View v) {
		imageDialog.showPage(ImageDialog.DIR_PREV);

	}
}
