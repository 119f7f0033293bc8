package app.promo;

import android.view.View;

final class DialogPrevListener implements View.OnClickListener {
	final ImageDialog thisImageDialog;

	DialogPrevListener(ImageDialog id) {
		thisImageDialog = id;
	}

	/**
	 * Wired to the right arrow; steps index up toward the last image.
	 */
	public final void onClick(View v) {
		thisImageDialog.showPage(ImageDialog.DIR_PREV);

	}
}
