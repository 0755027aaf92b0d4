/*
 * Opens an RFCOMM connection to the device in the static device field and hands it to SocketClient
 * wrapped as a java.net.Socket. The generic socket client can then exchange text-protocol lines
 * over Bluetooth.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import app.net.SocketClient;
import game.protocol.TextProtocolHandler;

import java.io.IOException;
import java.util.UUID;

public class BluetoothClient extends SocketClient {

  /**
   * Must be set before reconnect runs, because reconnect reads it without a null check.
   */
  public static BluetoothDevice device;

  public BluetoothClient(Context context) {
    super(context, new TextProtocolHandler());
  }

  @Override
  protected void reconnect() {
    try {
      Log.i("BluetoothClient", "conectando a  " + device.getName());
      BluetoothSocket btSocket =
          device.createRfcommSocketToServiceRecord(UUID.fromString("5e1727f0-4c09-11e4-916c-0800200c9a66"));
      // Blocks until the link is made, or throws IOException.
      btSocket.connect();
      socket = new BluetoothSocketWrapper(btSocket);
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public boolean isReady() {
    return true;
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
    // E is inferred as RuntimeException at the call site, so the cast is unchecked and the
    // original exception propagates unchanged. The return type only lets callers write throw
    // sneakyThrow(e).
    throw (E) thrown;
  }
}
