package app.promo;

import android.view.View;

final class DialogDismissListener implements View.OnClickListener {

	final ImageDialog thisImageDialog;

	DialogDismissListener(ImageDialog id) {
		thisImageDialog = id;
	}

	/**
	 * Only dismisses; nothing is downloaded or opened.
	 */
	public final void onClick(View v) {
		thisImageDialog.dialog.dismiss();
	}
}
