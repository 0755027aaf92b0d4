/*
 * Carries a result callback through a Parcel as a binder. Writing the receiver creates a
 * CallbackBridge on first use and writes that bridge's binder. Reading builds a receiver whose
 * callback is either the bridge itself, in the same process, or a proxy to it. Results that reach
 * the bridge end in onReceiveResult, posted to the handler when one is set.
 */
package app.result;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel parcel) {
            return new ResultReceiver(parcel);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };
    final boolean isLocal;
    final Handler handler;
    ResultCallback callback;

    ResultReceiver(Parcel parcel) {
        isLocal = false;
        handler = null;
        callback = ResultCallback.ResultCallbackStub.asInterface(parcel.readStrongBinder());
    }

    /**
     * Does nothing by default; subclasses override it to handle results.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Synchronized so that concurrent writes share one bridge; a receiver read from a parcel
        // already holds a callback and passes that same binder on.
        synchronized (this) {
            if (callback == null) {
                callback = new CallbackBridge();
            }
            parcel.writeStrongBinder(callback.asBinder());
        }
    }

    class CallbackBridge extends ResultCallback.ResultCallbackStub {
        @Override
        public void onResult(int resultCode, Bundle resultData) {
            if (handler != null) {
                handler.post(new PostedResult(resultCode, resultData));
            } else {
                // Without a handler the result is handled on the thread that delivered the call.
                onReceiveResult(resultCode, resultData);
            }
        }
    }

    class PostedResult implements Runnable {
        final int resultCode;
        final Bundle resultData;

        PostedResult(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            onReceiveResult(resultCode, resultData);
        }
    }
}
