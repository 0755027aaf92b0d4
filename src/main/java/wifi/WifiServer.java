package wifi;

import app.net.ClientHandler;
import app.net.SocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Room server of a Wi-Fi game: accepts the players' TCP connections on PORT, each handled on its
 * own thread.
 */
public class WifiServer extends SocketServer {

  /** TCP port of the room; the room announcements go out on the same number over UDP. */
  public static final int PORT = 47623;

  /**
   * Kept in a field so stop() can close it and end the blocking accept().
   */
  ServerSocket serverSocket;

  @Override
  protected void listen() throws Exception {
    serverSocket = new ServerSocket();
    // Must come before bind, so a restarted room can take the port while the old socket lingers.
    serverSocket.setReuseAddress(true);
    // Binds on all local interfaces.
    serverSocket.bind(new InetSocketAddress(PORT));

    // Loops until accept() throws, which stop() causes by closing the socket.
    while (!stopped) {
      Socket socket = serverSocket.accept();
      ClientHandler conexion = new ClientHandler(this, socket, protocolHandler);
      // Each player gets its own thread, so one slow client never holds up accept().
      new Thread(conexion).start();
    }
  }

  @Override
  public void stop() {
    // The socket is closed after super.stop(), so the pending accept() throws and listen()
    // returns.
    super.stop();
    try {
      // Null when listen() has not run yet.
      if (serverSocket != null) {
        serverSocket.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

}
