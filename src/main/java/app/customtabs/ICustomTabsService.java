/*
 * Lets a client call a remote service over Binder through typed methods. Stub.asInterface turns a
 * raw IBinder into an ICustomTabsService, returning the local object when the service lives in the
 * same process and otherwise wrapping the binder in Proxy. Each Proxy method writes the interface
 * token and its arguments into a pooled Parcel, sends a blocking transaction with a fixed code,
 * rethrows any remote exception and reads an int result as a boolean. ListParcelHelper encodes
 * nullable Parcelables and lists in the layout the receiving side expects.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface ICustomTabsService extends IInterface {
  public static abstract class Stub extends Binder implements ICustomTabsService {
    public static ICustomTabsService asInterface(final IBinder binder) {
      // A null binder gives a null interface rather than a Proxy around nothing.
      if (binder == null) {
        return null;
      }
      final IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
      // queryLocalInterface only finds an object registered under DESCRIPTOR in this process; the
      // instanceof check rejects one registered under that name with another type.
      if (iInterface != null && iInterface instanceof ICustomTabsService) {
        return (ICustomTabsService) iInterface;
      }
      return new ICustomTabsService.Stub.Proxy(binder);
    }

    private static class Proxy implements ICustomTabsService {
      private IBinder remote;

      Proxy(final IBinder binder) {
        this.remote = binder;
      }

      public IBinder asBinder() {
        return this.remote;
      }

      public boolean mayLaunchUrl(final ICustomTabsCallback callback, final Bundle opt) throws RemoteException {
        final Parcel dataIn = Parcel.obtain();
        final Parcel replyOut = Parcel.obtain();

        try {
          dataIn.writeInterfaceToken(ICustomTabsService.DESCRIPTOR);
          // A null callback is written as a null binder, so the service receives no callback
          // object.
          dataIn.writeStrongInterface(callback);
          ListParcelHelper.writeNullableParcelable(dataIn, opt, 0);
          // Code 10 and the argument order must match the service's dispatch; flags 0 makes the
          // call block until the reply arrives.
          this.remote.transact(10, dataIn, replyOut, 0);
          // Rethrows an exception the service reported before any result is read, so a failed call
          // never returns a value.
          replyOut.readException();
          boolean _result;
          if (replyOut.readInt() != 0) {
            _result = true;
          } else {
            _result = false;
          }

          return _result;
        } finally {
          // Recycling in finally returns both parcels to the pool even when transact or
          // readException throws.
          replyOut.recycle();
          dataIn.recycle();
        }
      }

      public boolean newSession(final ICustomTabsCallback cb) throws RemoteException {
        final Parcel dataIn = Parcel.obtain();
        final Parcel replyOut = Parcel.obtain();

        try {
          dataIn.writeInterfaceToken(ICustomTabsService.DESCRIPTOR);
          dataIn.writeStrongInterface(cb);
          this.remote.transact(3, dataIn, replyOut, 0);
          replyOut.readException();
          boolean _result;
          if (replyOut.readInt() != 0) {
            _result = true;
          } else {
            _result = false;
          }

          return _result;
        } finally {
          replyOut.recycle();
          dataIn.recycle();
        }
      }

      public boolean validateRelationship(final ICustomTabsCallback callback, final Uri relatedUrl, final Bundle status, final List<Bundle> origins) throws RemoteException {
        final Parcel dataIn = Parcel.obtain();
        final Parcel replyOut = Parcel.obtain();
        try {
          dataIn.writeInterfaceToken(ICustomTabsService.DESCRIPTOR);
          dataIn.writeStrongInterface(callback);
          ListParcelHelper.writeNullableParcelable(dataIn, relatedUrl, 0);
          ListParcelHelper.writeNullableParcelable(dataIn, status, 0);
          // origins follows the two nullable values, so the receiver must read the Uri, then the
          // Bundle, then the list.
          ListParcelHelper.writeTypedList(dataIn, origins, 0);
          this.remote.transact(4, dataIn, replyOut, 0);
          replyOut.readException();
          boolean _result;
          if (replyOut.readInt() != 0) {
            _result = true;
          } else {
            _result = false;
          }

          return _result;
        } finally {
          replyOut.recycle();
          dataIn.recycle();
        }
      }

      public boolean warmup(final long extra) throws RemoteException {
        final Parcel dataIn = Parcel.obtain();
        final Parcel replyOut = Parcel.obtain();

        try {
          dataIn.writeInterfaceToken(ICustomTabsService.DESCRIPTOR);
          // The long is written raw, with no presence flag, since a primitive cannot be null.
          dataIn.writeLong(extra);
          this.remote.transact(2, dataIn, replyOut, 0);
          replyOut.readException();
          boolean _result;
          if (replyOut.readInt() != 0) {
            _result = true;
          } else {
            _result = false;
          }

          return _result;
        } finally {
          replyOut.recycle();
          dataIn.recycle();
        }
      }
    }
  }

  boolean mayLaunchUrl(ICustomTabsCallback p0, Bundle p1) throws RemoteException;

  boolean newSession(ICustomTabsCallback p0) throws RemoteException;

  boolean validateRelationship(ICustomTabsCallback callback, Uri relatedUrl, Bundle status, List<Bundle> p3) throws RemoteException;

  boolean warmup(long extra) throws RemoteException;

  static public class ListParcelHelper {
    private static <T extends Parcelable> void writeNullableParcelable(final Parcel parcel, final T value, final int flags) {
      if (value != null) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, flags);
      } else {
        parcel.writeInt(0);
      }
    }

    private static <T extends Parcelable> void writeTypedList(final Parcel dataOut, final List<T> list, final int dataSize) {
      if (list == null) {
        // A count of -1 stands for a null list, distinct from 0 for an empty one.
        dataOut.writeInt(-1);
        return;
      }

      final int size = list.size();
      dataOut.writeInt(size);
      for (int i = 0; i < size; ++i) {
        // Each element gets its own presence flag, so null entries are written as a single 0;
        // dataSize is passed on as the write flags.
        writeNullableParcelable(dataOut, list.get(i), dataSize);
      }
    }
  }

  static final String DESCRIPTOR = "android$support$customtabs$ICustomTabsService".replace('$', '.');
}
