/*
 * Defines a one-way binder call that delivers an int result code and an optional Bundle.
 * ResultCallbackStub is the receiving side: it decodes incoming transactions and calls onResult.
 * asInterface hands back either the local stub itself or a proxy that encodes the same call into a
 * parcel. The proxy writes the interface token, the code, a presence flag and then the bundle, in
 * the order that onTransact and ParcelHelper read them back.
 */
package app.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {

    abstract class ResultCallbackStub extends Binder implements ResultCallback {
        /**
         * Sent as the interface token and checked on receipt, so both sides must use the same
         * string.
         */
        private static final String DESCRIPTOR = "android.support.v4.os.IResultReceiver";
        static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION;

        public ResultCallbackStub() {
            // Registers this object under the descriptor so that asInterface in the same process
            // returns it directly instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ResultCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ResultCallback) {
                return (ResultCallback) iInterface;
            }
            // A remote binder, or one registered under another descriptor, gets wrapped in a
            // proxy.
            return new ResultCallbackProxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Throws a SecurityException when the token in the parcel differs from the
                // descriptor.
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_send: {
                    // The code is read before the bundle, matching the order in which the proxy
                    // writes them.
                    onResult(data.readInt(), ParcelHelper.readParcelable(data, Bundle.CREATOR));
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class ResultCallbackProxy implements ResultCallback {
            private IBinder binder;

            ResultCallbackProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void onResult(int resultCode, Bundle resultData) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    // presence flag followed by the bundle, as read by onTransact
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A one-way call returns without waiting for the remote onResult, so no reply
                    // parcel is needed.
                    binder.transact(TRANSACTION_send, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    // the remote side is gone, the result is dropped
                } finally {
                    data.recycle();
                }
            }
        }
    }

    void onResult(int resultCode, Bundle resultData);

    static class ParcelHelper {
        private static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            // A zero flag means the sender wrote no bundle, which gives null.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }
}
