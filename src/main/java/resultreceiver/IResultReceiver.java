/*
 * Binder interface with a single call, onReceiveResult. Stub is the receiving side: it registers
 * itself under DESCRIPTOR, and its onTransact unpacks FIRST_CALL_TRANSACTION into a result code
 * and an optional Bundle. asInterface returns the local object when the binder lives in this
 * process, and otherwise wraps it in Proxy. ParcelUtils reads a nullable parcelable that is
 * prefixed by an int flag.
 */
package resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface used internally by {@link ResultReceiver} to implement callbacks.
 */
public interface IResultReceiver extends IInterface {
    /** Local-side IPC implementation stub class. */
    abstract class Stub extends Binder implements IResultReceiver {
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Attaching lets queryLocalInterface on this binder return the stub itself, so
            // asInterface needs no proxy in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IResultReceiver interface,
         * generating a proxy if needed.
         */
        public static IResultReceiver asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Returns non-null only for a binder in this process that was attached with the same
            // descriptor.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IResultReceiver))) {
                return ((IResultReceiver) iin);
            }
            return new IResultReceiver.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // For call codes, checks that the sender wrote the same interface token before any
            // arguments are read.
            if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
                data.enforceInterface(descriptor);
            }
            // Answers the interface query with the descriptor so callers can identify this binder.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case FIRST_CALL_TRANSACTION: {
                    int resultCode;
                    // The reads must follow the sender's write order: the int result code, then
                    // the flag-prefixed Bundle.
                    resultCode = data.readInt();
                    android.os.Bundle resultData;
                    resultData = ParcelUtils.readParcelable(data,
                            android.os.Bundle.CREATOR);
                    this.onReceiveResult(resultCode, resultData);
                    return true;
                }
                default: {
                    // Codes other than the one call go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IResultReceiver {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
            }
        }
    }

    abstract class ParcelUtils {
        private static <T> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
            // A zero flag means null was written and nothing follows. Any other value means the
            // object's data comes next.
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            }
            return null;
        }
    }

    /**
     * The descriptor string is built once with '$' replaced by '.'. Both ends must use the same
     * value for enforceInterface to pass.
     */
    String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');

    void onReceiveResult(int resultCode, android.os.Bundle resultData);
}
