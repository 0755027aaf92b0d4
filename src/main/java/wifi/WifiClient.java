package wifi;

import android.content.Context;

import app.net.SocketClient;
import game.protocol.TextProtocolHandler;

import java.io.IOException;
import java.net.Socket;

/**
 * Player's connection to a Wi-Fi room at host (the room's own player uses "localhost").
 */
public class WifiClient extends SocketClient {

  protected String host;

  public WifiClient(Context context, String host) {
    super(context, new TextProtocolHandler());
    this.host = host;
  }

  @Override
  protected void reconnect() {
    try {
      // Each reconnect opens a new socket and replaces the old one in the field.
      socket = new Socket(host, WifiServer.PORT);
    } catch (IOException e) {
      // Lets the IOException escape reconnect, which declares no checked exceptions.
      throw sneakyThrow(e);
    }
  }

  /**
   * False: only the Bluetooth clients answer true.
   */
  @Override
  public boolean isReady() {
    return false;
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
    // The cast is unchecked and erased, so the checked exception is thrown unchanged. The
    // RuntimeException return type lets callers write "throw".
    throw (E) thrown;
  }
}
