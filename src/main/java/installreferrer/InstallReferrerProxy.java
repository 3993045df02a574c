/*
 * Base for a Binder client proxy: a subclass gets a request from obtainRequestParcel, which writes
 * the fixed interface descriptor first, appends its arguments, then passes it to transactForReply,
 * which sends it as FIRST_CALL_TRANSACTION on the wrapped binder. The request parcel is recycled
 * on every path, so callers must not reuse it; a returned reply is the caller's to read and
 * recycle.
 */
package installreferrer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InstallReferrerProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected InstallReferrerProxy(IBinder binder) {
        this.binder = binder;
        this.descriptor = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel obtainRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    protected final Parcel transactForReply(Parcel payload) throws RemoteException {
        Parcel result = Parcel.obtain();
        try {
            this.binder.transact(IBinder.FIRST_CALL_TRANSACTION, payload, result, 0);
            // Rethrows any exception the remote side wrote into the reply, so a returned parcel is
            // positioned at its result data.
            result.readException();
            return result;
        } catch (RuntimeException e) {
            result.recycle();
            throw e;
        } finally {
            payload.recycle();
        }
    }
}
