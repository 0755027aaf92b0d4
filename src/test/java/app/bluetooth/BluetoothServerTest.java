/*
 * Checks, under Robolectric, that a Bluetooth room's host plays through an in-process session
 * client. The server's listener names each client by the first line it sends and adds it to the
 * room, and a sale the client sends must reach the client's own TextGameListener. Stopping the
 * client must then reach the listener's onSessionNotice under that name. Both sides write to one
 * blocking queue, so the sale must be heard before the leave notice.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.bluetooth.BluetoothAdapter;

import app.net.ClientHandler;
import app.net.SocketServer;
import game.protocol.ExtendedListener;
import game.protocol.TextGameListener;
import game.protocol.TextProtocolHandler;
import io.LineReader;
import io.LineWriter;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServerTest {

	@Test
	public void hostPlaysThroughItsOwnClientAndLeavesTheRoomOnStop() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");
		final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
		BluetoothServer server = new BluetoothServer();
		server.addMessageHandler(new ExtendedListener() {
			public void onGameResult(Map<String, Integer> p, List<String> g, Boolean f, ClientHandler c) {
			}

			public void onSessionUpdate(SocketServer s, ClientHandler c, LineReader r, LineWriter w) {
			}

			// The first line a client sends becomes its name, which is why "Ana" goes first and is
			// the name in "left Ana".
			public void onSessionRequest(SocketServer s, ClientHandler c, LineReader r, LineWriter w) throws Exception {
				c.setName(r.readLine());
				s.addClient(c);
			}

			public void onSessionNotice(SocketServer s, ClientHandler c) {
				heard.add("left " + c.getName());
			}
		});
		server.start();
		BluetoothSessionClient client = new BluetoothSessionClient(RuntimeEnvironment.getApplication(), server);
		((TextProtocolHandler) client.getHandler()).setListener((TextGameListener) Proxy.newProxyInstance(
				TextGameListener.class.getClassLoader(), new Class<?>[] { TextGameListener.class },
				(proxy, method, args) -> {
					// Only onSale is recorded. Every other call returns null, which a proxy may
					// only return for void or object results, never for primitive ones.
					if (method.getName().equals("onSale")) {
						heard.add("sale " + args[0]);
					}
					return null;
				}));
		client.start();
		client.send("Ana");
		client.send(TextProtocolHandler.encodeSale("1"));
		try {
			// poll waits at most 10 s and gives null on timeout, so a lost message fails the
			// assertion instead of hanging the test.
			assertEquals("sale 1", heard.poll(10, TimeUnit.SECONDS));
			client.stop();
			assertEquals("left Ana", heard.poll(10, TimeUnit.SECONDS));
		} finally {
			// The server is stopped even when an assertion above fails.
			server.stop();
		}
	}
}
