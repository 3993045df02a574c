/*
 * Carries a result callback across processes as a Parcelable. Writing it to a parcel lazily
 * creates a MyResultReceiver stub and writes that binder. The reading side wraps the binder
 * through IResultReceiver.Stub.asInterface. Results arriving at the stub reach onReceiveResult,
 * posted to handler when one is set and otherwise called directly. Instances built from a parcel
 * have no handler and are not local.
 */
package resultreceiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable receiver that passes results back through a binder.
 */
public class ResultReceiver implements Parcelable {
    IResultReceiver receiver;

    final boolean local;
    final Handler handler;

    /**
     * Reads the remote receiver from the parcel.
     */
    ResultReceiver(Parcel in) {
        this.local = false;
        this.handler = null;
        receiver = IResultReceiver.Stub.asInterface(in.readStrongBinder());
    }

    /**
     * Override to receive results delivered to this object.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    /**
     * Write your own data content to the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Synchronized so concurrent writes cannot create two stubs for the same object.
        synchronized (this) {
            // Instances read from a parcel already hold the remote receiver, so only a locally
            // created object gets a new stub here.
            if (receiver == null) {
                receiver = new MyResultReceiver();
            }
            dest.writeStrongBinder(receiver.asBinder());
        }
    }

    /**
     * Delivers a received result on the handler's thread.
     */
    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            onReceiveResult(resultCode, resultData);
        }
    }

    class MyResultReceiver extends IResultReceiver.Stub {
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // With a handler, delivery is posted to the handler's thread; without one, it runs on
            // whichever thread invoked the stub.
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                // The qualified this reaches the outer method, because the inner class's own
                // onReceiveResult would otherwise recurse.
                ResultReceiver.this.onReceiveResult(resultCode, resultData);
            }
        }
    }

    /**
     * Required by Parcelable for unparceling. Each instance it creates goes through the parcel
     * constructor.
     */
    public static final Parcelable.Creator<ResultReceiver> CREATOR
            = new Parcelable.Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel in) {
            return new ResultReceiver(in);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };
}
