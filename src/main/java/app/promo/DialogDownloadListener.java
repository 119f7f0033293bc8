package app.promo;

import android.view.View;

import app.download.DownloadCompleteReceiver;

final class DialogDownloadListener implements View.OnClickListener {
	final ImageDialog thisImageDialog;

	DialogDownloadListener(ImageDialog id) {
		thisImageDialog = id;
	}

	/**
	 * Type 1 downloads and type 2 opens the web page. The dialog closes in every case.
	 */
	public final void onClick(View v) {
		if (thisImageDialog.promo.getType() == 1) {
			DownloadCompleteReceiver.startDownload(thisImageDialog.activity,
					thisImageDialog.promo);
		} else if (thisImageDialog.promo.getType() == 2) {
			DownloadCompleteReceiver
					.openWeb(thisImageDialog.activity, thisImageDialog.promo);
		}
		thisImageDialog.dialog.dismiss();
	}
}
