/*
 * Stand-in for outside code: the app store's licence service interface, which no registry
 * serves. It has the AIDL shape with only what the app calls; a licence service that the
 * app binds is a Stub whose binder asInterface hands back (see README).
 */
package com.skt.arm.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IArmService extends IInterface {

	int executeArm(String aid) throws RemoteException;

	abstract class Stub extends Binder implements IArmService {
		private static final String DESCRIPTOR = "com.skt.arm.aidl.IArmService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IArmService asInterface(IBinder binder) {
			// Remote binders give null here; generated AIDL wraps them in a Proxy.
			return binder == null ? null : (IArmService) binder.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
