/*
 * Moves the image dialog one page in the DIR_NEXT direction, which lowers its page index unless
 * that index is already zero.
 */
package app.promo;

import android.view.View;

final class DialogNextListener implements View.OnClickListener {

	final ImageDialog imageDialog;

	DialogNextListener(ImageDialog dialog) {
		imageDialog = dialog;
	}

	public final void onClick(View v) {
		imageDialog.showPage(ImageDialog.DIR_NEXT);
	}
}
