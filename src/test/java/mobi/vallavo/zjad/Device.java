/*
 * Helpers that act as the Android system and the user in the Robolectric tests. idleUntil idles
 * the main looper until a condition holds. showSurface delivers the window system's surface
 * callbacks to the camera screen. keyDown, keyUp and openMenu press keys, and MediaProvider takes
 * the media store's place. Tests start activities with Robolectric, drive them through these
 * helpers and wait on results with idleUntil. showSurface and openMenu reach private state by
 * reflection, so they depend on the activity's field camera and on the window's method
 * getPanelState.
 */
package mobi.vallavo.zjad;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** What the phone and its user do to the app in the tests. */
public final class Device {

	/** Idles the main looper until the condition holds, 10 s at most. */
	public static boolean idleUntil(BooleanSupplier condition) {
		// The deadline is wall-clock time, so work on background threads gets up to 10 s of real
		// time; the do-while idles and checks at least once even when that work is already done.
		long end = System.currentTimeMillis() + 10000;
		do {
			// Idling runs every task queued on the main looper, including tasks posted from other
			// threads, before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				// Sleeping 20 ms between rounds gives background threads time to post their
				// results; about 500 rounds fit in the 10 s.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
		// Callers wrap this in assertTrue, so a timeout fails the test instead of hanging it.
		return false;
	}

	/** The window system's part: creates and sizes the camera's surface; returns the camera. */
	public static Camera showSurface(CameraActivity activity) {
		SurfaceView surface = activity.findViewById(R.id.SurfaceView01);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			// For each callback, surfaceChanged must follow surfaceCreated, which is the order the
			// window system uses.
			callback.surfaceChanged(holder, 1, 320, 470);
		}
		// Read by reflection from the activity's private field camera after the callbacks have
		// run, so renaming that field breaks this helper.
		return ReflectionHelpers.getField(activity, "camera");
	}

	public static void keyDown(Activity activity, int keyCode) {
		// Dispatched to the activity itself, not to its window as in openMenu; keyUp does the
		// same.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	public static void keyUp(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Presses MENU as the window gets it and returns the options menu that opened. */
	public static Menu openMenu(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		// The opened menu is kept in the window's options-panel state, which this reaches through
		// getPanelState by reflection.
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				from(int.class, Window.FEATURE_OPTIONS_PANEL), from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}

	/** The phone's media provider, as far as the media scanner uses it: records the files scanned. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static so tests can read it without the provider instance Robolectric creates;
		 * copy-on-write so a test can read it while another thread adds to it.
		 */
		public static final List<String> scanned = new CopyOnWriteArrayList<>();

		public Bundle call(String method, String arg, Bundle extras) {
			// Every call is recorded whatever its method; the save test expects arg to be the
			// saved file's canonical path.
			scanned.add(arg);
			return new Bundle();
		}

		public boolean onCreate() {
			return true;
		}

		/**
		 * Queries, types, inserts, deletes and updates do nothing and report that nothing was
		 * found or changed.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
