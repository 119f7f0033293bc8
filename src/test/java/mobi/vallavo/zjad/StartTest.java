/*
 * Robolectric test of a start from the launcher. With the static appJustStarted flag set as in a
 * new process, the preview activity opens the camera screen straight away. That screen, built from
 * the very intent the preview started, finds each of its views in its layout.
 */
package mobi.vallavo.zjad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheCameraWhoseViewsAreFound() {
		ReflectionHelpers.setStaticField(PhotoPreviewActivity.class, "appJustStarted", true); // a new process
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, launch).setup().get();
		// Takes the intent the preview started during setup; the camera screen is then built from
		// it unchanged.
		Intent started = shadowOf(preview).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
		for (int id : new int[] { R.id.SurfaceView01, R.id.OverlayImage, R.id.CameraButton, R.id.ViewButton,
				R.id.OrientationViewHorizontal, R.id.OrientationViewVertical }) {
			assertNotNull(camera.findViewById(id));
		}
	}
}
