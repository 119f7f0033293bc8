/*
 * Closes the image dialog when its close icon is tapped.
 */
package app.promo;

import android.view.View;

final class DialogDismissListener implements View.OnClickListener {

	final ImageDialog imageDialog;

	DialogDismissListener(ImageDialog dialog) {
		imageDialog = dialog;
	}

	public final void onClick(View v) {
		imageDialog.dialog.dismiss();
	}
}
