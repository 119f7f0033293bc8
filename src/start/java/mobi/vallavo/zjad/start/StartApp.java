/*
 * main runs the one test method through JUnitCore, so the @RunWith runner supplies the Android
 * environment outside a test build. start brings up PromoServerStandIn and the licence binding,
 * launches PhotoPreviewActivity, and builds CameraActivity from the intent the preview asked to
 * start. It then calls the surface callbacks itself, waits for the banner image, and prints and
 * draws both screens.
 */
package mobi.vallavo.zjad.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import app.util.ResourceUtil;
import mobi.vallavo.zjad.CameraActivity;
import mobi.vallavo.zjad.PhotoPreviewActivity;
import mobi.vallavo.zjad.R;
import stubs.LicenceServiceStandIn;
import stubs.PromoServerStandIn;

/**
 * The start command: launches the app in Robolectric as the phone's launcher does, with the promo
 * server, camera and licence service stand-ins, plays the window system's part for the camera's
 * surface, and prints and draws (target/*.png) what each screen shows. It is run by main, not by
 * the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		// Failures are collected in the result instead of being thrown, so each trace is printed
		// before the exit.
		org.junit.runner.Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// The exit status is 0 only on success, so a calling script can tell the outcome.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// -Dstubs.promos picks another list file; the default path is relative to the working
		// directory.
		PromoServerStandIn server = PromoServerStandIn.start(RuntimeEnvironment.getApplication(),
				new File(System.getProperty("stubs.promos", "stubs/promo/promos.json")));
		// Both services are up before the first activity is built.
		LicenceServiceStandIn.bind();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup takes the activity through create, start and resume and makes its window visible;
		// the launcher intent is what the phone's launcher would send.
		PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, launch).setup().get();
		// Robolectric records startActivity without running it, so the camera screen is built here
		// from the recorded intent.
		Intent next = shadowOf(preview).getNextStartedActivity();
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next).setup().get();

		SurfaceView surface = camera.findViewById(R.id.SurfaceView01);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The fake holder never calls its callbacks itself, so each registered callback gets
		// surfaceCreated and then surfaceChanged, in the window system's order; this is what opens
		// the camera and starts its preview.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			// The format and the view's laid-out size are passed as the window would report them.
			callback.surfaceChanged(holder, PixelFormat.RGBX_8888, surface.getWidth(), surface.getHeight());
		}
		waitForBanner(camera);
		show("camera", camera);
		show("preview", preview);
		server.stop();
	}

	/** Idles the main looper until the banner's first image has loaded, 20 s at most. */
	private static void waitForBanner(Activity activity) throws InterruptedException {
		// The banner is recognised by its close button, which is looked up by name as the library
		// looks up its own views.
		int bannerClose = ResourceUtil.getIdentifier("bclose", "id", activity);
		Drawable placeholder = null;
		// Polls every 100 ms until 20 s have passed; each pass first idles the main looper, so
		// image results posted to it are applied.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			shadowOf(Looper.getMainLooper()).idle();
			View close = activity.getWindow().getDecorView().findViewById(bannerClose);
			if (close != null) {
				ImageView image = ((View) close.getParent()).findViewById(
						ResourceUtil.getIdentifier("image", "id", activity));
				// The first drawable seen counts as the placeholder, and any later, different
				// drawable means the loaded image replaced it. For example, placeholder P on pass
				// 1 and bitmap B on pass 7 returns on pass 7.
				if (placeholder == null) {
					placeholder = image.getDrawable();
				} else if (image.getDrawable() != placeholder) {
					return;
				}
			}
		}
		// A timeout only prints this note, so both screens are still shown without the image.
		System.out.println("(the promo banner did not load within 20 s)");
	}

	private static void show(String name, Activity activity) throws IOException {
		System.out.println("== " + name + " screen: " + activity.getClass().getSimpleName());
		View decor = activity.getWindow().getDecorView();
		print(decor, "  ");
		// Requires a laid-out decor view: a width or height of 0 makes createBitmap throw.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		decor.draw(canvas);
		// Only dialogs that are still showing and owned by this activity are included, so one
		// screen's dialogs never appear on the other's picture.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.getOwnerActivity() == activity) {
				System.out.println("  dialog:");
				if (dialog instanceof AlertDialog) {
					System.out.println("    title: " + shadowOf((AlertDialog) dialog).getTitle());
					System.out.println("    message: " + shadowOf((AlertDialog) dialog).getMessage());
				}
				View window = dialog.getWindow().getDecorView();
				print(window, "    ");
				canvas.save();
				// Each dialog is centred on the screen image: a 300 px wide dialog on a 480 px
				// screen is drawn from x 90.
				canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
				window.draw(canvas);
				canvas.restore();
			}
		}
		// This is the latest toast of the whole run, so the same toast can be printed under both
		// screens.
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		// The path is relative to the working directory, and the stream throws if target does not
		// exist.
		File file = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  drawn to " + file);
	}

	/** Prints the visible views: their class, id and text. */
	private static void print(View view, String indent) {
		// A view that is invisible or gone is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		// Views without an id (View.NO_ID is -1) have no name to look up.
		if (view.getId() > 0) {
			// Ids made at run time have no resource entry, and the lookup throws for them.
			try {
				line += " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				// an id without a name
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		if (!view.isEnabled()) {
			line += " (disabled)";
		}
		// Left and top are relative to the parent, so nested views print parent-relative
		// positions, not screen positions.
		System.out.println(line + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level of nesting adds two spaces to the indent.
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
