/*
 * Stand-in for the phone's camera (a device), as a Robolectric shadow of android.hardware.Camera.
 * Its parameters also list some of the effects and white balances that CameraActivity knows, and
 * takePicture hands the JPEG callback the next JPEG file, in name order, of the folder that the
 * system property stubs.camera names (stubs/camera by default), on the main looper, as a camera
 * calls back on the looper of the thread that opened it. The rest is Robolectric's.
 */
package stubs;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
	private static int photosTaken;
	@RealObject private Camera camera;
	private boolean listed;

	@Implementation
	protected Camera.Parameters getParameters() {
		Camera.Parameters parameters = super.getParameters();
		if (!listed) {
			listed = true;
			// Fixed lists; a real camera reports the values its own hardware supports.
			parameters.set("effect-values", "none,mono,sepia,negative");
			parameters.set("whitebalance-values", "auto,daylight,cloudy-daylight,incandescent");
		}
		return parameters;
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		super.takePicture(shutter, raw, null);
		if (jpeg != null) {
			byte[] photo = nextPhoto();
			// Always the main looper; a real Camera calls back on the opening thread's looper.
			new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(photo, camera));
		}
	}

	private static byte[] nextPhoto() {
		File[] photos = new File(System.getProperty("stubs.camera", "stubs/camera"))
				.listFiles((dir, name) -> name.toLowerCase().endsWith(".jpg"));
		Arrays.sort(photos);
		try {
			return Files.readAllBytes(photos[photosTaken++ % photos.length].toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The next photo is the first again. */
	public static void reset() {
		photosTaken = 0;
	}
}
