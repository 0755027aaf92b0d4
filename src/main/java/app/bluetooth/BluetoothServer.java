/*
 * Accepts RFCOMM clients on the default Bluetooth adapter and runs each connection in a
 * ClientHandler on its own thread. startSession also starts an in-process handler that talks
 * through the static line queues instead of a socket. stop closes the listening socket so the
 * accept loop ends.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import app.net.ClientHandler;
import app.net.SocketServer;

import java.io.IOException;
import java.util.UUID;

public class BluetoothServer extends SocketServer {

  /**
   * Kept as a field so that stop can close it from another thread.
   */
  BluetoothServerSocket serverSocket;

  @Override
  protected void listen() throws Exception {
    BluetoothAdapter adapter;

    adapter = BluetoothAdapter.getDefaultAdapter();

    if (adapter != null) {
      serverSocket =
          adapter.listenUsingRfcommWithServiceRecord("ValdeLiaServer",
              UUID.fromString("5e1727f0-4c09-11e4-916c-0800200c9a66"));

      while (true) {
        // accept blocks. Closing serverSocket in stop makes it throw, which is the only way out of
        // this loop.
        BluetoothSocket socket = serverSocket.accept();
        ClientHandler conexion =
            new ClientHandler(this, new BluetoothSocketWrapper(socket), protocolHandler);
        new Thread(conexion).start();
      }
    } else {
      throw new Exception("Bluetooth adapter is null");
    }
  }

  @Override
  public void stop() {
    super.stop();
    try {
      if (serverSocket != null) {
        serverSocket.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void startSession() {
    // This wrapper holds no Bluetooth socket, because the handler's reader and writer use the
    // queues instead.
    BluetoothServerConnection conn =
        new BluetoothServerConnection(this, new BluetoothSocketWrapper(), protocolHandler);
    new Thread(conn).start();
  }

}
