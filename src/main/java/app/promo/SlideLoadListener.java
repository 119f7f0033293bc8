/*
 * Receives image-loader callbacks for banner slides and acts only on success, where the bitmap is
 * scaled to the banner image view's width and set on it. Cancelled, failed and started events do
 * nothing, so the view keeps whatever it showed before.
 */
package app.promo;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.util.ResourceUtil;

final class SlideLoadListener implements ImageLoadingListener {
	final SlideHandler handler;

	SlideLoadListener(SlideHandler sh) {
		handler = sh;
	}

	public final void onLoadingCancelled(String imageUri, View view) {
	}

	public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		// Scale the loaded image to the width of the banner view
		float ratio = (float) handler.view.getWidth() / bitmap.getWidth();
		Bitmap scaled = ResourceUtil.scaleBitmap(bitmap, ratio);
		handler.view.setImageBitmap(scaled);
		// postInvalidate can be called from any thread, so the redraw request does not depend on
		// which thread runs this callback.
		handler.view.postInvalidate();
	}

	public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	public final void onLoadingStarted(String imageUri, View view) {
	}
}
