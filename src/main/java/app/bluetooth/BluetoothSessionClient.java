/*
 * Client side of the host's own in-process session. reconnect asks the BluetoothServer to start a
 * BluetoothServerConnection, and this client then exchanges lines with it through the two static
 * queues: it writes to LineQueue and reads from SecondLineQueue. A Bluetooth socket to the local
 * adapter's address is built and stored as socket, but createReader and createWriter ignore it.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import io.LineReader;
import io.LineWriter;
import app.net.SocketClient;
import game.protocol.TextProtocolHandler;

import java.io.IOException;
import java.net.Socket;
import java.util.UUID;

public class BluetoothSessionClient extends SocketClient {

  /**
   * The host whose startSession opens the matching server-side handler.
   */
  protected BluetoothServer server;

  public BluetoothSessionClient(Context context, BluetoothServer host) {
    super(context, new TextProtocolHandler());
    server = host;
  }

  @Override
  protected void onClose() throws IOException {
    super.onClose();

    // Closing the writer and reader resets both queues. This also ends a takeLine waiting on
    // either side within one 3-second poll.
    if (writer != null) {
      writer.close();
    }
    if (reader != null) {
      reader.close();
    }
  }

  @Override
  protected void reconnect() {
    try {
      // The RFCOMM socket targets this device's own adapter address and is not connected here.
      BluetoothSocket btSocket =
          BluetoothAdapter.getDefaultAdapter()
              .getRemoteDevice(BluetoothAdapter.getDefaultAdapter().getAddress())
              .createRfcommSocketToServiceRecord(UUID.fromString("5e1727f0-4c09-11e4-916c-0800200c9a66"));

      socket = new BluetoothSocketWrapper(btSocket);

      // lanza el socket para la session local en el server
      server.startSession();
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  protected LineReader createReader(
      @SuppressWarnings("TypeMayBeWeakened") Socket socket) {

    return new LineReader() {
      @Override
      public String readLine() {
        try {
          // Blocks on SecondLineQueue until the server handler writes, and returns null once that
          // queue is reset.
          return SecondLineQueue.takeLine();
        } catch (InterruptedException e) {
          throw sneakyThrow(new Exception(e));
        }
      }

      @Override
      public void close() {
        SecondLineQueue.reset();
      }
    };
  }

  @Override
  protected LineWriter createWriter(
      @SuppressWarnings("TypeMayBeWeakened") Socket socket) {
    return new LineWriter() {

      protected boolean failed = false;

      @Override
      public void println(String line) {
        try {
          LineQueue.putLine(line);
        } catch (InterruptedException e) {
          e.printStackTrace();
          failed = true;
        }
      }

      @Override
      public void flush() {
        // lines go straight to the queue, nothing to flush
      }

      @Override
      public boolean hasFailed() {
        return failed;
      }

      @Override
      public void close() {
        LineQueue.reset();
      }
    };
  }

  @Override
  public boolean isReady() {
    return true;
  }

  @Override
  protected void disconnect(Exception e) {
    super.disconnect(e);
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
    throw (E) thrown;
  }

}
