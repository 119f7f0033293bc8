/*
 * Stand-in for the app store's licence service (a licence server): executeArm always refuses,
 * with the code for "no licence found". bind() makes it the service that the app's bindService
 * for IArmService's intent connects to.
 */
package stubs;

import android.content.ComponentName;
import android.content.Intent;

import com.skt.arm.aidl.IArmService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class LicenceServiceStandIn extends IArmService.Stub {
	public static final int REFUSED = 0xF0000008;

	public int executeArm(String aid) {
		return REFUSED;
	}

	public static void bind() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IArmService.class.getName()),
				new ComponentName("com.skt.arm", "ArmService"), new LicenceServiceStandIn());
	}
}
