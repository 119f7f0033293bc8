package app.promo;

import android.view.View;

final class DialogNextListener implements View.OnClickListener {

	final ImageDialog thisImageDialog;

	DialogNextListener(ImageDialog id) {
		thisImageDialog = id;
	}

	/**
	 * Wired to the left arrow; see showPage for the step direction.
	 */
	public final void onClick(View v) {
		thisImageDialog.showPage(ImageDialog.DIR_NEXT);
	}
}
