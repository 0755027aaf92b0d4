package wifi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Announces a Wi-Fi room once a second, until interrupted: a UDP packet PACKET + the host
 * player's name, to the broadcast address of the local network on WifiServer.PORT.
 */
public class ServerAnnouncer extends Thread {

  /** Start of every announcement; the room's name follows it. */
  public static final String PACKET = "VALDELIA_SALA:";

  private final String localIp;
  private final String playerName;

  public ServerAnnouncer(String localIp, String playerName) {
    this.localIp = localIp;
    this.playerName = playerName;
  }

  @Override
  public void run() {
    DatagramSocket socket = null;
    try {
      // Resolved once per run; announcements go out only while this thread lives.
      InetAddress target = InetAddress.getByName(broadcastAddress(localIp));
      byte[] data = (PACKET + playerName).getBytes(StandardCharsets.UTF_8);
      socket = new DatagramSocket();
      // Needed before a packet can be sent to a broadcast address.
      socket.setBroadcast(true);
      while (!isInterrupted()) {
        socket.send(new DatagramPacket(data, data.length, target, WifiServer.PORT));
        // An interrupt during sleep throws and ends the loop. An interrupt between sleeps is
        // caught by the loop condition.
        Thread.sleep(1000);
      }
    } catch (InterruptedException e) {
      // interrupted while waiting: the room is closed
    } catch (IOException e) {
      // A failure to resolve or to send ends the announcements for good.
      e.printStackTrace();
    } finally {
      if (socket != null) {
        socket.close();
      }
    }
  }

  /**
   * Broadcast address of the local /24 network: the local IP with its last part set to 255.
   */
  static String broadcastAddress(String ip) {
    return ip.substring(0, ip.lastIndexOf('.') + 1) + "255";
  }
}
