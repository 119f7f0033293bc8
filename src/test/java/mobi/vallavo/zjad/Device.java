package mobi.vallavo.zjad;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** What the phone and its user do to the app in the tests. */
public final class Device {

	/** Idles the main looper until the condition holds, 10 s at most. */
	public static boolean idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** The window system's part: creates and sizes the camera's surface; returns the camera. */
	public static Camera showSurface(CameraActivity activity) {
		SurfaceView surface = activity.findViewById(R.id.SurfaceView01);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 1, 320, 470);
		}
		return ReflectionHelpers.getField(activity, "camera");
	}

	public static void keyDown(Activity activity, int keyCode) {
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
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				from(int.class, Window.FEATURE_OPTIONS_PANEL), from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}
}
