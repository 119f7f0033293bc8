/*
 * Handles the dialog's download button: type 1 items start a download, type 2 items open a web
 * page, and the dialog is dismissed for every type, including types with no action.
 */
package app.promo;

import android.view.View;

import app.download.DownloadCompleteReceiver;

final class DialogDownloadListener implements View.OnClickListener {
	final ImageDialog imageDialog;

	DialogDownloadListener(ImageDialog dialog) {
		imageDialog = dialog;
	}

	public final void onClick(View v) {
		if (imageDialog.promo.getType() == 1) {
			DownloadCompleteReceiver.startDownload(imageDialog.activity,
					imageDialog.promo);
		} else if (imageDialog.promo.getType() == 2) {
			DownloadCompleteReceiver
					.openWeb(imageDialog.activity, imageDialog.promo);
		}
		imageDialog.dialog.dismiss();
	}
}
