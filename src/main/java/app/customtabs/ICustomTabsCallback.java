/*
 * Receives incoming Binder calls for a callback interface and hands them to abstract methods that
 * an implementing subclass supplies. Stub.onTransact checks the interface token, reads each call's
 * arguments from the parcel in a fixed order and calls the matching method. For transaction codes
 * 4, 5 and 7 it also writes a no-exception header to the reply, and code 7 writes the returned
 * Bundle after that header. ParcelHelper carries each nullable Parcelable as a presence int
 * followed by the object, and DESCRIPTOR names the interface that both sides must agree on.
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

public interface ICustomTabsCallback extends IInterface {
  public static abstract class Stub extends Binder implements ICustomTabsCallback {
    public IBinder asBinder() {
      return this;
    }

    public Stub() {
      // Registering this object under DESCRIPTOR lets a same-process queryLocalInterface lookup
      // return it directly instead of going through a proxy.
      attachInterface(this, DESCRIPTOR);
    }

    public boolean onTransact(int transactCode, Parcel dataIn, Parcel replyOut, int flags) throws RemoteException {
      Bundle args;
      String S;
      String descriptor = DESCRIPTOR;
      // Only the user call range, 1 through 0xFFFFFF, carries an interface token; system codes
      // such as the descriptor query send none, so they skip the check.
      if (transactCode >= 1 && transactCode <= 16777215) {
        dataIn.enforceInterface(descriptor);
      }

      // interface transaction: reply with the descriptor
      if (transactCode == 1598968902) {
        replyOut.writeString(descriptor);
        return true;
      }
      switch (transactCode) {
        case 2: {
          int id = dataIn.readInt();
          // Each read must mirror the sender's write order exactly; reading the Bundle before the
          // int would misalign every later field.
          args = (Bundle) ParcelHelper.readNullableParcelable(dataIn, Bundle.CREATOR);
          this.notifyNavigation(id, args);
          break;
        }

        case 3: {
          S = dataIn.readString();
          args = (Bundle) ParcelHelper.readNullableParcelable(dataIn, Bundle.CREATOR);
          this.notifyMessage(S, args);
          break;
        }

        case 4: {
          args = (Bundle) ParcelHelper.readNullableParcelable(dataIn, Bundle.CREATOR);
          this.notifyChannelReady(args);
          replyOut.writeNoException();
          break;
        }

        case 5: {
          S = dataIn.readString();
          args = (Bundle) ParcelHelper.readNullableParcelable(dataIn, Bundle.CREATOR);
          this.runExtraCallback(S, args);
          replyOut.writeNoException();
          break;
        }

        case 6: {
          int relation = dataIn.readInt();
          Uri url = (Uri) ParcelHelper.readNullableParcelable(dataIn, Uri.CREATOR);
          // A boolean travels as an int, so any nonzero value reads as true.
          boolean isRequestCompleted = dataIn.readInt() != 0;
          args = (Bundle) ParcelHelper.readNullableParcelable(dataIn, Bundle.CREATOR);
          this.notifyRelationshipResult(relation, url, isRequestCompleted, args);
          break;
        }

        case 7: {
          S = dataIn.readString();
          args = (Bundle) ParcelHelper.readNullableParcelable(dataIn, Bundle.CREATOR);
          Bundle result = this.runExtraCallbackWithResult(S, args);
          replyOut.writeNoException();
          // Flag 1 marks the Bundle as a return value; a null result is sent as a single 0.
          ParcelHelper.writeNullableParcelable(replyOut, result, 1);
          break;
        }

        case 8: {
          int outcome = dataIn.readInt();
          int level = dataIn.readInt();
          args = (Bundle) ParcelHelper.readNullableParcelable(dataIn, Bundle.CREATOR);
          this.notifyEvent(outcome, level, args);
          break;
        }

        default: {
          // Unknown codes fall through to Binder's own handling, which returns false for codes it
          // does not know.
          return super.onTransact(transactCode, dataIn, replyOut, flags);
        }
      }

      return true;
    }
  }

  void notifyChannelReady(Bundle p0);

  void notifyEvent(int p0, int p1, Bundle p2);

  void notifyMessage(String p0, Bundle p1);

  void notifyNavigation(int p0, Bundle p1);

  void notifyRelationshipResult(int p0, Uri url, boolean withdraw, Bundle p3);

  void runExtraCallback(String dsc, Bundle callback);

  Bundle runExtraCallbackWithResult(String dsc, Bundle callback);

  public static class ParcelHelper {
    private static <T> T readNullableParcelable(final Parcel dataIn, final Parcelable.Creator<T> creator) {
      // Reads the presence int first: 0 yields null without consuming more data, and any other
      // value builds the object from the bytes that follow.
      return dataIn.readInt() != 0 ? creator.createFromParcel(dataIn) : null;
    }

    private static <T extends Parcelable> void writeNullableParcelable(final Parcel parcel, final T value, final int flags) {
      if (value != null) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, flags);
      } else {
        parcel.writeInt(0);
      }
    }
  }

  /**
   * Swapping '$' for '.' yields the dotted descriptor string that both ends compare.
   */
  static final String DESCRIPTOR = "android$support$customtabs$ICustomTabsCallback".replace('$', '.');
}
