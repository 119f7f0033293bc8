/*
 * Robolectric tests of the preview screen, which stitches the photos taken into a panorama and can
 * save, share, add, remove and start over. Most tests first rebuild what the camera screen leaves
 * behind: numbered temp JPEGs in the app's files folder and the image-count and image-added
 * preferences. They then start the activity, whose stitch finishes off the main thread, and
 * preview waits through Device.idleUntil until the resulting bitmap is shown. Buttons, keys and
 * menu items are then driven. Results are checked through the next started activity, the files
 * under DCIM/PhotoStitch, the media provider's record, the dialogs and the stitched pixels'
 * colours.
 */
package mobi.vallavo.zjad;

import static mobi.vallavo.zjad.Device.idleUntil;
import static mobi.vallavo.zjad.Device.keyDown;
import static mobi.vallavo.zjad.Device.openMenu;
import static mobi.vallavo.zjad.Device.showSurface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.skt.arm.aidl.IArmService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.CameraStandIn;
import stubs.LicenceServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewActivityTest {

	/**
	 * The app keeps its photo count here; tests write it before building the activity so that the
	 * activity reads the prepared state.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PhotoStitch", Context.MODE_PRIVATE);
	}

	/**
	 * The app's private files folder, where the temp photos and the preview JPEG are kept.
	 */
	private static File file(String name) {
		return RuntimeEnvironment.getApplication().getFileStreamPath(name);
	}

	/** A series of photos as the camera left it: red, green, blue, red... */
	private static PhotoPreviewActivity series(int photos) throws Exception {
		// Photo i copies camera file (i - 1) % 3 + 1, so the colours repeat; for example i = 4
		// gives 3 % 3 + 1 = 1, red again.
		for (int i = 1; i <= photos; i++) {
			Files.copy(new File("stubs/camera/photo-" + ((i - 1) % 3 + 1) + ".jpg").toPath(),
					file("photostitch-image-temp-" + i + ".jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The count must equal the number of files copied above; commit writes synchronously
		// before the activity is built.
		prefs().edit().putInt("image-count", photos).putBoolean("image-added", true).commit();
		// The window is attached before onResume starts the stitch, as on a phone it is long before the
		// stitch ends: a view's post from another thread while it attaches can be lost.
		ActivityController<PhotoPreviewActivity> controller = Robolectric.buildActivity(PhotoPreviewActivity.class)
				.create().start().postCreate(null).visible();
		// Runs what the attach queued, so the window is fully attached when resume starts the
		// stitch.
		shadowOf(Looper.getMainLooper()).idle();
		PhotoPreviewActivity activity = controller.resume().get();
		// Waits for any stitched bitmap, so every caller begins with a finished preview.
		preview(activity, -1);
		return activity;
	}

	/** The preview's bitmap once it is as wide as asked (any width for -1). */
	private static Bitmap preview(PhotoPreviewActivity activity, int width) {
		ImageView view = activity.findViewById(R.id.PhotoPreview);
		// With -1 the first bitmap is accepted; a positive width keeps waiting while an earlier,
		// differently sized bitmap is still shown.
		assertTrue(idleUntil(() -> view.getDrawable() instanceof BitmapDrawable
				&& (width < 0 || ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width)));
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static File saved() {
		// Null when the folder is missing or empty; otherwise the first entry of listFiles, whose
		// order is undefined, is taken, so a test must keep at most one saved file.
		File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/PhotoStitch").listFiles();
		return files == null || files.length == 0 ? null : files[0];
	}

	private static String startedActivity(PhotoPreviewActivity activity) {
		// Idles first so that an activity started from a posted task has been recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Null when nothing was started; getNextStartedActivity also consumes the intent, so a
		// second call sees the next one.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static void assertMix(int color, int red, int green) {
		// Only red and green are compared, each within 39 of the expected value, to allow for JPEG
		// and blending shifts; the colour in hex is the failure message.
		assertTrue(Integer.toHexString(color), Math.abs(Color.red(color) - red) < 40 && Math.abs(Color.green(color) - green) < 40);
	}

	@Test
	public void photosTakenInTheCameraAreStitchedIntoThePreview() {
		// The static flag is set as at a fresh start, so setup opens the camera screen, whose
		// intent is taken next.
		ReflectionHelpers.setStaticField(PhotoPreviewActivity.class, "appJustStarted", true);
		// Restarts the camera's count, so the first photo taken is the first file in name order.
		CameraStandIn.reset();
		ActivityController<PhotoPreviewActivity> preview = Robolectric.buildActivity(PhotoPreviewActivity.class).setup();
		Intent cameraIntent = shadowOf(preview.get()).getNextStartedActivity();
		// Paused as the system pauses it while the camera screen covers it; it is resumed below on
		// return.
		preview.pause();
		ActivityController<CameraActivity> cameraScreen = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup();
		// The surface must exist before the camera key is pressed; the returned Camera is needed
		// to report autofocus.
		Camera camera = showSurface(cameraScreen.get());
		keyDown(cameraScreen.get(), KeyEvent.KEYCODE_CAMERA);
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		// Reporting focus success lets the picture be taken, and the test waits until it is
		// written as temp file 1.
		assertTrue(idleUntil(file("photostitch-image-temp-1.jpg")::exists));
		keyDown(cameraScreen.get(), KeyEvent.KEYCODE_CAMERA);
		// After the second press the camera screen finishes by itself, and the test waits for that
		// before returning to the preview.
		assertTrue(idleUntil(cameraScreen.get()::isFinishing));
		cameraScreen.pause();
		preview.resume();

		// The stitch shows a progress dialog, which must be closed by the time the bitmap appears.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(preview.get().getString(R.string.msg_creating_preview), shadowOf(progress).getMessage().toString());
		// 160 px wide photos shown 189 px wide, of which the 59 px overlap is blended: 2 * 130 + 59
		Bitmap stitched = preview(preview.get(), 319);
		// Photo 1 covers x 0 to 188 and photo 2 covers 130 to 318, so x 60 is red only, x 250 is
		// green only, and x 159 is the middle of the 59 px overlap (130 + 29), where each channel
		// is about halfway: 0x80 between 0xD0 and 0x30, and 0x70 between 0x30 and 0xB0.
		assertMix(stitched.getPixel(60, 70), 0xD0, 0x30);
		assertMix(stitched.getPixel(159, 70), 0x80, 0x70);
		assertMix(stitched.getPixel(250, 70), 0x30, 0xB0);
		assertFalse(progress.isShowing());
		// The stitched preview is also kept as a file.
		assertTrue(file("photostitch-image-temp-preview.jpg").exists());
	}

	@Test
	public void saveStitchesFullSizeToDcimAndAsksTheMediaScanner() throws Exception {
		// Registers Device.MediaProvider under the media store's authority, so the scanner's call
		// reaches it.
		Robolectric.setupContentProvider(Device.MediaProvider.class, MediaStore.AUTHORITY);
		PhotoPreviewActivity activity = series(2);
		activity.findViewById(R.id.SaveButton).performClick();
		// Saving runs in the background, so the test waits until the provider has received the
		// scanner's call.
		assertTrue(idleUntil(() -> !Device.MediaProvider.scanned.isEmpty()));
		File file = saved();
		assertEquals(file.getCanonicalPath(), Device.MediaProvider.scanned.get(0));
		// The pattern is the date, a space, then hours, minutes and seconds separated by dots.
		assertTrue(file.getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d\\.jpg"));
		// the first series after install is dated now
		assertTrue(file.getName().startsWith(new SimpleDateFormat("yyyy-MM-dd ").format(new Date())));
		byte[] jpeg = Files.readAllBytes(file.toPath());
		Bitmap full = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(2 * 440 + 200, full.getWidth()); // 640 px photos overlapping by 200 px
		assertEquals(480, full.getHeight());
		// The overlap spans x 440 to 639, so x 540 is its middle, where red and green are about
		// halfway between the two photos.
		assertMix(full.getPixel(540, 240), 0x80, 0x70);
	}

	@Test
	public void shareSavesThenOffersTheFileThroughAChooser() throws Exception {
		ShadowBuild.setVersionRelease("2.2"); // the per-pixel blend's stitch
		PhotoPreviewActivity activity = series(1);
		activity.findViewById(R.id.ShareButton).performClick();
		// Share saves first in the background, so the chooser is only started after that wait.
		assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, which carries the type and the stream.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream is a file URI of the saved JPEG.
		assertEquals(Uri.fromFile(saved()), send.getParcelableExtra(Intent.EXTRA_STREAM));
		byte[] jpeg = Files.readAllBytes(saved().toPath());
		Bitmap full = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// With one photo, the colour at x 639 must match the colour at x 0 within assertMix's
		// tolerance.
		assertMix(full.getPixel(639, 240), Color.red(full.getPixel(0, 240)), Color.green(full.getPixel(0, 240)));
	}

	@Test
	public void addOpensTheCameraBelowTheLimit() throws Exception {
		PhotoPreviewActivity activity = series(1);
		// Below the photo limit, Add is enabled.
		assertTrue(activity.findViewById(R.id.AddButton).isEnabled());
		activity.findViewById(R.id.AddButton).performClick();
		assertEquals(CameraActivity.class.getName(), startedActivity(activity));
	}

	@Test
	public void atThePhotoLimitAddIsOffTheCameraKeyDoesNothingAndBackIsSwallowed() throws Exception {
		// Only the preview file and the count are written here: no temp photos and no image-added
		// flag.
		Files.copy(new File("stubs/camera/photo-1.jpg").toPath(), file("photostitch-image-temp-preview.jpg").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// A count equal to the limit is what turns Add off.
		prefs().edit().putInt("image-count", Constants.MAX_PHOTO_COUNT).commit();
		PhotoPreviewActivity activity = Robolectric.buildActivity(PhotoPreviewActivity.class).setup().get();
		assertFalse(activity.findViewById(R.id.AddButton).isEnabled());
		keyDown(activity, KeyEvent.KEYCODE_CAMERA);
		// The camera key started nothing.
		assertNull(startedActivity(activity));
		// onKeyDown is called directly so that its true result, meaning the key was handled, can
		// be checked, and the activity is seen to stay open.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void cameraKeyOpensTheCameraBelowTheLimit() throws Exception {
		PhotoPreviewActivity activity = series(1);
		keyDown(activity, KeyEvent.KEYCODE_CAMERA);
		assertEquals(CameraActivity.class.getName(), startedActivity(activity));
	}

	@Test
	public void removeDropsTheLastPhotoAndOpensTheCameraAtNone() throws Exception {
		PhotoPreviewActivity activity = series(2);
		// the first photo as the camera takes it, at its picture size
		Bitmap photo = Bitmap.createBitmap(Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The series' first photo is overwritten, so the one-photo preview after removal is built
		// from this red frame.
		try (FileOutputStream out = new FileOutputStream(file("photostitch-image-temp-1.jpg"))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		activity.findViewById(R.id.RemoveButton).performClick();
		// Removing one of two photos leaves one, whose preview is SCREEN_WIDTH wide and red up to
		// its last column.
		Bitmap one = preview(activity, Constants.SCREEN_WIDTH);
		assertMix(one.getPixel(Constants.SCREEN_WIDTH - 1, 100), 0xFF, 0);
		// While a photo remains, no camera is opened.
		assertNull(startedActivity(activity));
		activity.findViewById(R.id.RemoveButton).performClick();
		// Removing the last photo opens the camera.
		assertEquals(CameraActivity.class.getName(), startedActivity(activity));
	}

	@Test
	public void missingPreviewFileStartsOver() {
		// The count claims two photos, but the preview file is deleted, so there is nothing to
		// show.
		prefs().edit().putInt("image-count", 2).commit();
		file("photostitch-image-temp-preview.jpg").delete();
		PhotoPreviewActivity activity = Robolectric.buildActivity(PhotoPreviewActivity.class).setup().get();
		assertEquals(CameraActivity.class.getName(), startedActivity(activity));
		activity.onPause();
		// Checked after onPause: by then the count is 0.
		assertEquals(0, prefs().getInt("image-count", -1));
	}

	@Test
	public void newPanoramaStartsOverAtOnceWhenSavedAndAsksOtherwise() throws Exception {
		PhotoPreviewActivity saved = series(1);
		saved.findViewById(R.id.SaveButton).performClick();
		// The save is done once its progress dialog has closed.
		assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		// performIdentifierAction(0, 0) selects the menu item with id 0, which starts a new
		// panorama.
		openMenu(saved).performIdentifierAction(0, 0);
		assertEquals(CameraActivity.class.getName(), startedActivity(saved));

		PhotoPreviewActivity unsaved = series(2);
		openMenu(unsaved).performIdentifierAction(0, 0);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(unsaved.getString(R.string.question_save_panorama), shadowOf(question).getTitle().toString());
		// Declining the save still starts over.
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(CameraActivity.class.getName(), startedActivity(unsaved));

		// The first save is deleted so that saved() below can only find the one this answer makes.
		saved().delete();
		PhotoPreviewActivity yes = series(2);
		openMenu(yes).performIdentifierAction(0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Saving takes background time before the camera is started.
		assertTrue(idleUntil(() -> shadowOf(yes).peekNextStartedActivity() != null));
		// A non-empty file shows that answering yes saved the panorama before starting over.
		assertTrue(saved().length() > 0);
		assertEquals(CameraActivity.class.getName(), startedActivity(yes));
	}

	@Test
	public void refusedLicenceShowsItsErrorDisablesTheButtonsAndOkCloses() {
		// The bound licence service refuses every call; its error dialog appears once the bind and
		// the call have run on the looper.
		LicenceServiceStandIn.bind();
		PhotoPreviewActivity activity = Robolectric.buildActivity(PhotoPreviewActivity.class).setup().get();
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.err_arm), shadowOf(error).getTitle().toString());
		assertEquals(activity.getString(R.string.err_08), shadowOf(error).getMessage().toString());
		// All four action buttons stay disabled once the licence is refused.
		for (int id : new int[] { R.id.AddButton, R.id.ShareButton, R.id.SaveButton, R.id.RemoveButton }) {
			assertFalse(activity.findViewById(id).isEnabled());
		}
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pressing OK finishes the activity.
		assertTrue(idleUntil(activity::isFinishing));
	}

	@Test
	public void licenceCodeWithoutTextShowsAnEmptyMessage() {
		// An inline licence service whose executeArm returns 2; the dialog for that code shows an
		// empty message, not a missing one.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IArmService.class.getName()), new ComponentName("test", "Licence"), new IArmService.Stub() {
					public int executeArm(String aid) {
						return 2;
					}
				});
		Robolectric.buildActivity(PhotoPreviewActivity.class).setup();
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
