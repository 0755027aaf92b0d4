/*
 * Adapts an Android BluetoothSocket to java.net.Socket, so the socket-based client and server code
 * can use Bluetooth links. Each overridden call is forwarded to the wrapped socket when one is
 * present.
 */
package app.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;

public class BluetoothSocketWrapper extends Socket {

  private BluetoothSocket bluetoothSocket = null;

  public BluetoothSocketWrapper(BluetoothSocket bluetoothSocket) {
    super();
    this.bluetoothSocket = bluetoothSocket;
  }

  /**
   * Leaves the wrapped socket null. close, connect and shutdownInput then do nothing, and both
   * stream getters throw IOException.
   */
  public BluetoothSocketWrapper() {
    super();
  }


  @Override
  public synchronized void close() throws IOException {
    if (this.bluetoothSocket != null) {
      this.bluetoothSocket.close();
    }
  }

  @Override
  public void connect(SocketAddress sockaddr) throws IOException {
    // The address argument is ignored, since the Bluetooth socket was created for a specific
    // remote device.
    if (this.bluetoothSocket != null) {
      this.bluetoothSocket.connect();
    }
  }



  @Override
  public InputStream getInputStream() throws IOException {
    if (this.bluetoothSocket == null) {
      throw new IOException("socket en null");
    }
    return this.bluetoothSocket.getInputStream();
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    if (this.bluetoothSocket == null) {
      throw new IOException("socket en null");
    }
    return this.bluetoothSocket.getOutputStream();
  }

  @Override
  public void shutdownInput() throws IOException {
    // Shutting down input closes the whole Bluetooth socket, output included.
    if (this.bluetoothSocket != null) {
      this.bluetoothSocket.close();
    }
  }
}
