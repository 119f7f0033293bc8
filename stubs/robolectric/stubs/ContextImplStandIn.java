/*
 * Stand-in for Android's own rule on service intents: as on a phone, an app that targets an SDK
 * below 21 may bind a service by an implicit intent, which Robolectric refuses whatever the
 * target. So the app's bindService for IArmService's intent reaches the service.
 */
package stubs;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl")
public class ContextImplStandIn extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent intent) {
		// Lower targets pass silently here; Android itself logs a warning for them.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
			super.validateServiceIntent(intent);
		}
	}
}
