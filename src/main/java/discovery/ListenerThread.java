package discovery;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import wifi.ServerAnnouncer;
import wifi.WifiServer;

/**
 * Hears the rooms that ServerAnnouncer announces on the local network, until interrupted, and
 * hands each announcement to the listener on the main thread.
 */
public class ListenerThread extends Thread {

  public interface MessageListener {
    /**
     * message is the room's name, ip the address of the phone that hosts it.
     */
    void onMessage(String message, String ip);
  }

  private final MessageListener listener;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  public ListenerThread(MessageListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    DatagramSocket socket = null;
    try {
      // Created unbound so that address reuse is set before binding; the option has no effect once
      // the socket is bound.
      socket = new DatagramSocket(null);
      socket.setReuseAddress(true);
      socket.bind(new InetSocketAddress(WifiServer.PORT));
      // Wakes up twice a second to see whether it was interrupted.
      socket.setSoTimeout(500);
      byte[] buffer = new byte[512];
      while (!isInterrupted()) {
        // A fresh packet on each pass, because receive shrinks a packet's length to the datagram
        // it got and would cut later ones short.
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
          socket.receive(packet);
        } catch (SocketTimeoutException e) {
          continue;
        }
        // Only the received bytes are decoded, since the reused buffer can still hold an older,
        // longer datagram.
        String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
        if (text.startsWith(ServerAnnouncer.PACKET)) {
          final String name = text.substring(ServerAnnouncer.PACKET.length());
          final String ip = packet.getAddress().getHostAddress();
          // Name and address are copied now, before the buffer is reused, and read later on the
          // main thread.
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              listener.onMessage(name, ip);
            }
          });
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (socket != null) {
        socket.close();
      }
    }
  }
}
