package com.galsavik.mhood.services.api.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side base of the push callback: the companion's calls arrive in onTransact. A leading 0 in
 * place of a message means null.
 */
public abstract class PushMessageServiceCallback$Stub extends Binder implements PushMessageServiceCallback {
    static final String DESCRIPTOR = "com.galsavik.mhood.services.api.push.PushMessageServiceCallback";

    public PushMessageServiceCallback$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static PushMessageServiceCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin == null || !(iin instanceof PushMessageServiceCallback)) {
            return new PushMessageServiceCallback$Stub$Proxy(obj);
        }
        return (PushMessageServiceCallback) iin;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface(DESCRIPTOR);
                onRawMessage(data.readString());
                break;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                onMZoneMessage(data.readInt() != 0 ? MZoneMessage.CREATOR.createFromParcel(data) : null);
                break;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                onPanelConfigurationMessage(data.readInt() != 0 ? PanelConfigurationMessage.CREATOR.createFromParcel(data) : null);
                break;
            case 4:
                data.enforceInterface(DESCRIPTOR);
                onPanelStatusMessage(data.readInt() != 0 ? PanelStatusMessage.CREATOR.createFromParcel(data) : null);
                break;
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
        reply.writeNoException();
        return true;
    }
}
