/*
 * Runs on the UI thread to lay the promo over the activity's whole window. It moves every child of
 * the window's decor view into a new group of the same layout kind, wraps that group in a
 * FrameLayout, and adds the banner or panel view on top, so the promo floats over the existing
 * content. The manager's position chooses both the kind of view and its gravity, and the manager's
 * margin sets the gap from that edge.
 */
package app.promo;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import app.download.AdItem;
import app.util.ResourceUtil;

final class ShowPromosTask implements Runnable {
	final List<AdItem> list;
	final ResponseHandler handler;

	ShowPromosTask(ResponseHandler rh, List<AdItem> list) {
		handler = rh;
		this.list = list;
	}

	public final void run() {
		PromoManager manager = handler.manager;
		Activity activity = handler.activity;
		// Move the window's existing content into a new group and overlay the
		// promo view on top of it
		FrameLayout contentFrameLayout = new FrameLayout(activity);
		ViewGroup decorGroup = (ViewGroup) activity.getWindow().getDecorView();
		ViewGroup contentReplaceGroup = null;
		// A new group of the same kind keeps the moved children laid out as before; a LinearLayout
		// decor gets a vertical LinearLayout so stacked children keep their order.
		if (decorGroup instanceof LinearLayout) {
			contentReplaceGroup = new LinearLayout(activity);
			((LinearLayout) contentReplaceGroup)
					.setOrientation(LinearLayout.VERTICAL);
		} else if (decorGroup instanceof RelativeLayout) {
			contentReplaceGroup = new RelativeLayout(activity);
		} else if (decorGroup instanceof FrameLayout) {
			contentReplaceGroup = new FrameLayout(activity);
		}
		// Always takes child 0 because each removal shifts the rest down, and a child must leave
		// its old parent before addView accepts it.
		while (decorGroup.getChildCount() > 0) {
			View child = decorGroup.getChildAt(0);
			decorGroup.removeViewAt(0);
			contentReplaceGroup.addView(child);
		}
		contentFrameLayout.addView(contentReplaceGroup);
		// Below 90 gives a banner and 90 or above the panel: 88 puts a banner at the bottom edge,
		// and 92 puts the panel in the bottom-left corner.
		View promoView = manager.position < 90 ? new BannerView(activity, list)
				.createView() : new BannerPanel(activity, list).createView();
		FrameLayout.LayoutParams lp;
		// Only a portrait banner stretches to full width; a landscape banner and the panel wrap
		// their content.
		if (ResourceUtil.isPortrait(activity) && manager.position < 90) {
			lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
		} else {
			lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
		}
		int margin = ResourceUtil.dpToPx(activity, manager.margin);
		// Positions outside 88 to 93 set no gravity or margin, so the view keeps FrameLayout's
		// default top-left placement.
		switch (manager.position) {
		case 88:
			// In portrait the banner already spans the width, so only the vertical edge is set; in
			// landscape it is also centred horizontally.
			lp.gravity = ResourceUtil.isPortrait(activity) ? Gravity.BOTTOM
					: Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			lp.bottomMargin = margin;
			break;
		case 89:
			lp.gravity = ResourceUtil.isPortrait(activity) ? Gravity.TOP : Gravity.TOP
					| Gravity.CENTER_HORIZONTAL;
			lp.topMargin = margin;
			break;
		case 90:
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			lp.topMargin = margin;
			break;
		case 91:
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			lp.topMargin = margin;
			break;
		case 92:
			lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			lp.bottomMargin = margin;
			break;
		case 93:
			lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			lp.bottomMargin = margin;
			break;
		}
		contentFrameLayout.addView(promoView, lp);
		// Added last, so the FrameLayout holding both the old content and the promo becomes the
		// decor view's only child.
		decorGroup.addView(contentFrameLayout);
	}
}
