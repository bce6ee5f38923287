/*
 * Server side of the push interface: a service subclasses this, implements the three methods and
 * returns it as its binder. asInterface gives same-process callers the object itself and wraps
 * remote binders in a proxy. onTransact checks the interface token, decodes the arguments for
 * codes 1 to 3, calls the method, and writes a no-exception marker followed by 1 or 0.
 */
package com.galsavik.mhood.services.api.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PushMessageInterface$Stub extends Binder implements
		PushMessageInterface {

	public PushMessageInterface$Stub() {
		// Registers this object under the descriptor so that queryLocalInterface can find it.
		attachInterface(this, "com.galsavik.mhood.services.api.push.PushMessageInterface");
	}

	public static PushMessageInterface asInterface(IBinder binder) {
		PushMessageInterface result;
		if (binder == null) {
			result = null;
		} else {
			IInterface localInterface = binder.queryLocalInterface("com.galsavik.mhood.services.api.push.PushMessageInterface");
			if ((localInterface != null)
					&& ((localInterface instanceof PushMessageInterface)))
				result = (PushMessageInterface) localInterface;
			else
				result = new PushMessageInterface$Stub$Proxy(binder);
		}
		return result;
	}

	@Override
	public boolean onTransact(int code, Parcel data,
			Parcel reply, int flags) throws RemoteException {
		boolean result = false;
		switch (code) {
		// Unknown codes go to Binder's default handling.
		default:
			result = super.onTransact(code, data, reply,
					flags);
			break;
		// Answers a descriptor query by writing the interface name.
		case 1598968902:
			reply
					.writeString("com.galsavik.mhood.services.api.push.PushMessageInterface");
			result = true;
			break;
		case 1:
			data
					.enforceInterface("com.galsavik.mhood.services.api.push.PushMessageInterface");
			boolean registered = register(
					PushMessageServiceCallback$Stub
							.asInterface(data.readStrongBinder()),
					data.createStringArrayList());
			reply.writeNoException();
			if (registered)
				result = true;
			reply.writeInt(result ? 1 : 0);
			// From here on, result means the code was handled, not what register returned.
			result = true;
			break;
		case 2:
			data
					.enforceInterface("com.galsavik.mhood.services.api.push.PushMessageInterface");
			boolean ready = isReady();
			reply.writeNoException();
			if (ready)
				result = true;
			reply.writeInt(result ? 1 : 0);
			result = true;
			break;

		case 3:
			data
					.enforceInterface("com.galsavik.mhood.services.api.push.PushMessageInterface");
			boolean unregistered = unregister(PushMessageServiceCallback$Stub
					.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			if (unregistered)
				result = true;
			reply.writeInt(result ? 1 : 0);
			result = true;
			break;
		}
		return result;
	}
}
