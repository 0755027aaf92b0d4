/*
 * Server-side handler for the local session. It reuses ClientHandler but replaces its reader and
 * writer, so lines come from LineQueue and go to SecondLineQueue, the mirror image of
 * BluetoothSessionClient. The socket passed in is never read from or written to.
 */
package app.bluetooth;

import io.LineReader;
import io.LineWriter;
import app.net.ClientHandler;
import app.net.SocketServer;
import game.protocol.ExtendedProtocolHandler;

import java.net.Socket;

public class BluetoothServerConnection extends ClientHandler {

  public BluetoothServerConnection(
      @SuppressWarnings("TypeMayBeWeakened") SocketServer host,
      @SuppressWarnings("TypeMayBeWeakened") Socket socket,
      ExtendedProtocolHandler disatcher) {
    super(host, socket, disatcher);
  }

  @Override
  protected LineReader createReader(
      @SuppressWarnings("TypeMayBeWeakened") Socket socket) {
    return new LineReader() {
      @Override
      public String readLine() {
        try {
          // Blocks until the session client puts a line, polling every 3 seconds. Returns null
          // once either side has reset the queue.
          return LineQueue.takeLine();
        } catch (InterruptedException e) {
          // An interrupt is wrapped and rethrown unchecked, because readLine declares no
          // exception.
          throw sneakyThrow(new Exception(e));
        }
      }

      @Override
      public void close() {
        LineQueue.reset();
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
          SecondLineQueue.putLine(line);
        } catch (InterruptedException e) {
          e.printStackTrace();
          // Records the failure so that hasFailed reports it, and the line is dropped.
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
        SecondLineQueue.reset();
      }
    };
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
    throw (E) thrown;
  }

}
