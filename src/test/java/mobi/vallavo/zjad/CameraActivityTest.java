/*
 * Tests CameraActivity in Robolectric, with CameraStandIn as the camera. Device's helpers show the
 * surface, which opens the camera, press keys, open the options menu and idle the looper until a
 * condition holds. CameraStandIn.reset before each test makes the next shot return sample photo 1
 * again, so a photo saved as photostitch-image-temp-N.jpg can be compared byte for byte with
 * stubs/camera/photo-N.jpg. The PhotoStitch preferences carry the effect, the white balance and
 * the photo count between activities, and several tests write them directly.
 */
package mobi.vallavo.zjad;

import static mobi.vallavo.zjad.Device.idleUntil;
import static mobi.vallavo.zjad.Device.keyDown;
import static mobi.vallavo.zjad.Device.keyUp;
import static mobi.vallavo.zjad.Device.openMenu;
import static mobi.vallavo.zjad.Device.showSurface;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import mobi.vallavo.zjad.view.CameraButtonView;
import stubs.CameraStandIn;
import mobi.vallavo.zjad.view.OrientationView;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	@Before
	public void firstSamplePhotoComesNext() {
		CameraStandIn.reset();
	}

	private static CameraActivity start() {
		// The surface is not shown here, so no camera is open until showSurface runs.
		return Robolectric.buildActivity(CameraActivity.class).setup().get();
	}

	private static byte[] samplePhoto(int n) throws Exception {
		// The path is relative to the working directory.
		return Files.readAllBytes(new File("stubs/camera/photo-" + n + ".jpg").toPath());
	}

	@Test
	public void surfaceOpensSetsUpAndReleasesTheCamera() {
		CameraActivity activity = start();
		// showSurface returns the camera that the surface callbacks opened.
		Camera camera = showSurface(activity);
		ShadowCamera shadow = shadowOf(camera);
		Camera.Parameters params = camera.getParameters();
		assertTrue(shadow.isPreviewing());
		// The preview and picture sizes match Constants' 480x320 and 2048x1536.
		assertEquals(480, params.getPreviewSize().width);
		assertEquals(320, params.getPreviewSize().height);
		assertEquals(2048, params.getPictureSize().width);
		assertEquals(1536, params.getPictureSize().height);
		assertEquals(ImageFormat.JPEG, params.getPictureFormat());
		// With nothing stored, the effect starts at none and the white balance at auto.
		assertEquals("none", params.get("effect"));
		assertEquals("auto", params.get("whitebalance"));

		SurfaceView surface = activity.findViewById(R.id.SurfaceView01);
		SurfaceHolder holder = surface.getHolder();
		// Destroying the surface must release the camera.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		assertTrue(shadow.isReleased());
	}

	@Test
	public void firstPhotoFocusesIsStoredAndGuidesTheNextWhichEndsTheCamera() throws Exception {
		CameraActivity activity = start();
		Camera camera = showSurface(activity);
		CameraButtonView button = activity.findViewById(R.id.CameraButton);
		// Touching down on the shutter button only starts autofocus; the shot follows once the
		// focus has succeeded and the touch is lifted.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		// Photos go to the app's private files, numbered from 1.
		File first = activity.getFileStreamPath("photostitch-image-temp-1.jpg");
		assertTrue(idleUntil(first::exists));
		// Equal bytes mean the JPEG from the camera is stored unchanged.
		assertArrayEquals(samplePhoto(1), Files.readAllBytes(first.toPath()));

		ImageView overlay = activity.findViewById(R.id.OverlayImage);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// The guide overlay is drawn at alpha 200 of 255, so the live preview shows through it.
		assertEquals(200, overlay.getImageAlpha());
		Bitmap guide = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
		// The guide is a strip 100 px wide and as tall as the screen, and it is expected to be
		// strongly red at (50,50).
		assertEquals(100, guide.getWidth());
		assertEquals(Constants.SCREEN_HEIGHT, guide.getHeight());
		assertTrue(Color.red(guide.getPixel(50, 50)) > 180);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ViewButton).getVisibility());
		// The shutter stays enabled after the first photo, and the view button appears.
		assertTrue(button.isEnabled());

		// The camera key alone takes the second photo, with no focus callback given, and that
		// photo finishes the activity.
		keyDown(activity, KeyEvent.KEYCODE_CAMERA);
		File second = activity.getFileStreamPath("photostitch-image-temp-2.jpg");
		assertTrue(idleUntil(second::exists));
		assertArrayEquals(samplePhoto(2), Files.readAllBytes(second.toPath()));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dpadCentreOnTheButtonFocusesThenShootsOnce() {
		CameraActivity activity = start();
		Camera camera = showSurface(activity);
		CameraButtonView button = activity.findViewById(R.id.CameraButton);
		// The key events go straight to the button: centre down requests focus, and centre up
		// after a successful focus takes one photo.
		button.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		button.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(idleUntil(activity.getFileStreamPath("photostitch-image-temp-1.jpg")::exists));
	}

	@Test
	public void focusKeyUpDropsTheFocusSoTheShutterFocusesAgain() {
		CameraActivity activity = start();
		Camera camera = showSurface(activity);
		// 80 is KeyEvent.KEYCODE_FOCUS.
		keyDown(activity, 80);
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		// Releasing the focus key drops the focus, so the next shutter press asks for focus again
		// and takes no photo until that focus succeeds.
		keyUp(activity, 80);
		keyDown(activity, KeyEvent.KEYCODE_CAMERA);
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		shadowOf(Looper.getMainLooper()).idle();
		// Idling the looper without a focus result still writes no file.
		assertFalse(activity.getFileStreamPath("photostitch-image-temp-1.jpg").exists());
		// a failed focus lets the shutter be pressed again
		shadowOf(camera).invokeAutoFocusCallback(false, camera);
		keyDown(activity, KeyEvent.KEYCODE_CAMERA);
		// A second press after the failed focus asks for focus again instead of being ignored.
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
	}

	@Test
	public void focusAndShutterWithoutACameraToastCameraInUse() {
		CameraActivity activity = start();
		// Without a shown surface no camera is open, so both keys end in the camera-in-use toast.
		keyDown(activity, 80);
		keyDown(activity, KeyEvent.KEYCODE_CAMERA);
		assertEquals(activity.getString(R.string.msg_camera_in_use), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuListsWhatTheCameraSupportsSetsTheChoiceAndKeepsIt() {
		// The controller is kept so that this activity can be paused before the second one starts.
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
		CameraActivity activity = controller.get();
		Camera camera = showSurface(activity);
		Menu menu = openMenu(activity);
		SubMenu effects = menu.getItem(0).getSubMenu();
		assertEquals(4, effects.size()); // none, mono, sepia, negative of the stand-in's five
		// Effect ids start at 50 for none, so 52 is sepia in the listed order; 101 selects
		// daylight in the white balance list.
		assertTrue(effects.findItem(50).isChecked());
		effects.performIdentifierAction(52, 0);
		assertEquals("sepia", camera.getParameters().get("effect"));
		menu.getItem(1).getSubMenu().performIdentifierAction(101, 0);
		assertEquals("daylight", camera.getParameters().get("whitebalance"));

		// After the first activity pauses, a new one applies the kept choices to the reopened
		// camera and checks them in its menu.
		controller.pause();
		CameraActivity again = start();
		Camera reopened = showSurface(again);
		assertEquals("sepia", reopened.getParameters().get("effect"));
		assertEquals("daylight", reopened.getParameters().get("whitebalance"));
		Menu menuAgain = openMenu(again);
		assertTrue(menuAgain.getItem(0).getSubMenu().findItem(52).isChecked());
		assertTrue(menuAgain.getItem(1).getSubMenu().findItem(101).isChecked());
	}

	@Test
	public void menuWithoutACameraOrItsListsOffersOnlyNoneAndAuto() {
		// a stored choice that the menu does not list
		RuntimeEnvironment.getApplication().getSharedPreferences("PhotoStitch", Context.MODE_PRIVATE).edit()
				.putString("image-effect", "mono").putString("image-white", "daylight").commit();
		// With no camera open, each submenu offers one item, whatever the preferences hold.
		Menu menu = openMenu(start());
		assertEquals(1, menu.getItem(0).getSubMenu().size());
		assertEquals(1, menu.getItem(1).getSubMenu().size());

		CameraActivity activity = start();
		Camera.Parameters params = showSurface(activity).getParameters();
		// With the lists of supported values removed, the menu again falls back to one item per
		// submenu.
		params.remove("effect-values");
		params.remove("whitebalance-values");
		menu = openMenu(activity);
		assertEquals(1, menu.getItem(0).getSubMenu().size());
		assertEquals(1, menu.getItem(1).getSubMenu().size());
	}

	@Test
	public void infoDialogShowsTheHtmlText() {
		CameraActivity activity = start();
		// Menu id 2 opens the info dialog.
		openMenu(activity).performIdentifierAction(2, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.title_info_light_edition), shadowOf(dialog).getTitle().toString());
		// The message is compared as rendered text, so the HTML markup itself is not compared.
		assertEquals(Html.fromHtml(activity.getString(R.string.translated_by)).toString(),
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void levelBallFollowsTheOrientationSensor() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// The sensor is added before the activity starts, so the activity finds a sensor to listen
		// to.
		shadowSensors.addSensor(orientation);
		CameraActivity activity = start();
		// roll 10 comes to the legacy listener as -10: the ball sits at 10 + 5/30 * 60 = 20 of 80
		shadowSensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(orientation, new float[] { 0, 0, 10 }).build());

		OrientationView level = activity.findViewById(R.id.OrientationViewHorizontal);
		Bitmap drawn = Bitmap.createBitmap(80, 20, Bitmap.Config.ARGB_8888);
		level.draw(new Canvas(drawn));
		// Yellow at (17,12) lies inside the ball around x 20, and black at the centre (40,10)
		// shows that the ball moved off centre.
		assertEquals(Color.YELLOW, drawn.getPixel(17, 12));
		assertEquals(Color.BLACK, drawn.getPixel(40, 10));
	}

	@Test
	public void backClosesTheCameraOnlyBeforeTheFirstPhoto() {
		CameraActivity activity = start();
		// Before any photo, back finishes the activity.
		keyDown(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());

		// An image-count of 1 makes the next activity see one photo taken, and back then no longer
		// finishes it.
		activity.getSharedPreferences("PhotoStitch", Context.MODE_PRIVATE).edit().putInt("image-count", 1).commit();
		CameraActivity later = start();
		keyDown(later, KeyEvent.KEYCODE_BACK);
		assertFalse(later.isFinishing());
	}
}
