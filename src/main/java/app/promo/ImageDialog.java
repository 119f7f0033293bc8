/*
 * Shows a promo's gallery of images in a dialog with a title, close and download controls, and
 * paging by arrow buttons in landscape or by dot indicators and horizontal swipes in portrait.
 * show either reports a type 0 promo without opening a dialog, or builds the dialog with one dot
 * per image and draws the first page. showPage is the one paging path shared by the arrow
 * listeners and the swipe listener: it moves the index by at most one within 0 to size minus 1,
 * loads that image and highlights its dot. The touch coordinate fields are written and read by
 * SwipeTouchListener.
 */
package app.promo;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download.AdItem;
import app.util.ImageLoaderProvider;
import app.util.ItemStatsReporter;
import app.util.ResourceUtil;

public final class ImageDialog {
	AdItem promo;
	Activity activity;
	Dialog dialog;
	private ImageView imageView;
	/**
	 * Touch positions at finger-down and at the latest down or move event, held here for
	 * SwipeTouchListener.
	 */
	float touchDownX = 0;
	float touchDownY = 0;
	float touchX = 0;
	float touchY = 0;
	private ImageView[] dotViews;
	/**
	 * Page number, kept between 0 and the image count minus 1 by showPage.
	 */
	private int index = 0;
	private int currentIndex = 0;

	static int DIR_PREV = -1;
	static int DIR_NEXT = 1;

	/**
	 * Sets a fixed drawable first, so the previous page's image is not left showing while the next
	 * one loads.
	 */
	final void showPage(int dir) {
		imageView.setImageResource(ResourceUtil.getIdentifier("q7z72", "drawable",
				activity));
		// DIR_NEXT steps down and any other value steps up, each clamped at the ends: with 3
		// images, index 0 stays 0 on DIR_NEXT and index 2 stays 2 on DIR_PREV.
		if (dir == DIR_NEXT) {
			if (index > 0) {
				new StringBuilder().append("zIYI9").append(7703).toString();
				index--;
			}
		} else if (index < promo.getImgs().size() - 1) {
			index++;
		}
		// Because index is already in range, the modulo leaves it unchanged; this requires a
		// non-empty image list.
		currentIndex = index % promo.getImgs().size();
		ImageLoaderProvider.getLoader(activity).displayImage(
				promo.getImgs().get(currentIndex), imageView);
		// Only the dot matching the current page gets the selected drawable, and all the others
		// are reset.
		for (int i = 0; i < dotViews.length; i++) {
			if (i == currentIndex) {
				dotViews[i]
						.setImageResource(ResourceUtil.getIdentifier("a4r1", "drawable",
								activity));
			} else {
				dotViews[i]
						.setImageResource(ResourceUtil.getIdentifier("p6q9", "drawable",
								activity));
			}
		}
	}

	/**
	 * When set before show, the outer layout keeps its default margins instead of getting 5 dp on
	 * each side.
	 */
	private boolean compact = false;

	public final void setCompact() {
		this.compact = true;
	}

	public ImageDialog(Activity activity, AdItem promo) {
		this.activity = activity;
		this.promo = promo;
	}

	public final void show() {
		// Type 0 promos are only reported and never open a dialog.
		if (promo.getType() == 0) {
			ItemStatsReporter.report(promo);
		} else {
			// Reset so each show starts on the first image.
			currentIndex = 0;
			index = 0;
			dialog = new Dialog(activity, ResourceUtil.getIdentifier("p2p4", "style",
					activity));
			dialog.setContentView(ResourceUtil.getIdentifier("t6i32y", "layout", activity));
			dialog.setCanceledOnTouchOutside(false);
			if (!compact) {
				LinearLayout ll = (LinearLayout) dialog
						.findViewById(ResourceUtil.getIdentifier("layout", "id", activity));
				FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) ll
						.getLayoutParams();
				int margin = ResourceUtil.dpToPx(activity, 5);
				flp.setMargins(margin, margin, margin, margin);
				ll.setLayoutParams(flp);
			}
			TextView titleView = (TextView) dialog.findViewById(ResourceUtil
					.getIdentifier("title", "id", activity));
			titleView.setText(promo.getTitle());
			ImageView closeView = (ImageView) dialog.findViewById(ResourceUtil
					.getIdentifier("dclose", "id", activity));
			closeView.setOnClickListener(new DialogDismissListener(this));
			Button downloadButton = (Button) dialog
					.findViewById(ResourceUtil.getIdentifier("dowb", "id", activity));
			downloadButton.setOnClickListener(new DialogDownloadListener(this));

			imageView = (ImageView) dialog.findViewById(ResourceUtil.getIdentifier("image",
					"id", activity));
			ImageButton leftButton = (ImageButton) dialog
					.findViewById(ResourceUtil.getIdentifier("left", "id", activity));
			ImageButton rightButton = (ImageButton) dialog
					.findViewById(ResourceUtil.getIdentifier("right", "id", activity));
			LinearLayout dotList = (LinearLayout) dialog
					.findViewById(ResourceUtil.getIdentifier("dotlayout", "id", activity));
			if (ResourceUtil.isPortrait(activity)) {
				leftButton.setVisibility(View.GONE);
				rightButton.setVisibility(View.GONE);
				dotList.setVisibility(View.VISIBLE);
			} else {
				leftButton.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);
				dotList.setVisibility(View.GONE);
			}
			// The left button is wired to DIR_NEXT, which moves to a lower index, and the right
			// button to DIR_PREV, which moves to a higher one.
			leftButton.setOnClickListener(new DialogNextListener(this));
			rightButton.setOnClickListener(new DialogPrevListener(this));
			// One 30 dp dot per image; the first starts selected to match page 0.
			dotViews = new ImageView[promo.getImgs().size()];
			int size = ResourceUtil.dpToPx(activity, 30);
			for (int i = 0; i < dotViews.length; i++) {
				dotViews[i] = new ImageView(activity);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						size, size);
				dotViews[i].setLayoutParams(lp);
				if (i == 0) {
					dotViews[i]
							.setImageResource(ResourceUtil.getIdentifier("a4r1",
									"drawable", activity));
				} else {
					dotViews[i]
							.setImageResource(ResourceUtil.getIdentifier("p6q9",
									"drawable", activity));
				}
				dotList.addView(dotViews[i]);
			}
			imageView.setOnTouchListener(new SwipeTouchListener(this));
			// With index 0, DIR_NEXT leaves the index at 0, so this call just loads the first
			// image and marks its dot.
			showPage(DIR_NEXT);
			// An exception from showing the dialog is printed and otherwise ignored, leaving no
			// dialog on screen.
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
