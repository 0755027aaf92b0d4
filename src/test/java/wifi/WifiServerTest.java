/*
 * Exercises WifiServer and WifiClient over localhost sockets, with a test listener on each side.
 * openRoom starts a server whose session handler takes the first line a client sends as its name,
 * registers the client and writes joined and left notices into a queue; join starts a client,
 * swaps its protocol listener for a proxy that records each callback as a string, and sends the
 * name as that first line. The tests read those queues with timeouts: a sale relayed to every
 * player, the right one of two same-named players removed, a stopped server started again, and the
 * error a client reports when nothing listens. The last test opens no server.
 */
package wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lannenia.valdelia.R;

import app.net.ClientHandler;
import app.net.ConnectionListener;
import app.net.SocketServer;
import game.protocol.ExtendedListener;
import game.protocol.TextGameListener;
import game.protocol.TextProtocolHandler;
import io.LineReader;
import io.LineWriter;

@RunWith(RobolectricTestRunner.class)
public class WifiServerTest {

	@Test
	public void lineFromOnePlayerIsRelayedToEveryPlayerOfTheRoom() throws Exception {
		WifiServer server = openRoom(new LinkedBlockingQueue<String>());
		BlockingQueue<String> host = new LinkedBlockingQueue<String>();
		BlockingQueue<String> guest = new LinkedBlockingQueue<String>();
		WifiClient hostClient = join("Ana", host);
		WifiClient guestClient = join("Beto", guest);
		try {
			// Waits up to 100 polls of 50 ms, about 5 seconds, for both clients to be registered;
			// it never fails by itself, so a slow join shows up as a missing message below.
			for (int i = 0; i < 100 && server.getClients().size() < 2; i++) {
				Thread.sleep(50);
			}
			// The guest's sale is expected back at both clients, the sender included.
			guestClient.send(TextProtocolHandler.encodeSale("2"));

			// The proxy records a call to onSale with the single argument 2 as onSale[2].
			assertEquals("onSale[2]", host.poll(5, TimeUnit.SECONDS));
			assertEquals("onSale[2]", guest.poll(5, TimeUnit.SECONDS));
		} finally {
			hostClient.stop();
			guestClient.stop();
			server.stop();
		}
	}

	@Test
	public void aPlayerLeavingLeavesTheNewerPlayerOfTheSameNameInTheRoom() throws Exception {
		BlockingQueue<String> room = new LinkedBlockingQueue<String>();
		WifiServer server = openRoom(room);
		BlockingQueue<String> first = new LinkedBlockingQueue<String>();
		BlockingQueue<String> second = new LinkedBlockingQueue<String>();
		WifiClient firstAna = join("Ana", first);
		// Each join is awaited before the next, so the notices arrive in a known order and the
		// second Ana is registered after the first.
		assertEquals("joined Ana", room.poll(5, TimeUnit.SECONDS));
		WifiClient beto = join("Beto", new LinkedBlockingQueue<String>());
		assertEquals("joined Beto", room.poll(5, TimeUnit.SECONDS));
		WifiClient secondAna = join("Ana", second);
		try {
			assertEquals("joined Ana", room.poll(5, TimeUnit.SECONDS));
			// Only the older Ana disconnects; the sale below checks that the newer one is still
			// registered.
			firstAna.stop();
			// The one who left is announced; the other Ana still hears the room.
			assertEquals("left Ana", room.poll(5, TimeUnit.SECONDS));
			beto.send(TextProtocolHandler.encodeSale("2"));

			assertEquals("onSale[2]", second.poll(5, TimeUnit.SECONDS));
		} finally {
			beto.stop();
			secondAna.stop();
			server.stop();
		}
	}

	@Test
	public void aRoomClosedAndOpenedAgainTakesPlayers() throws Exception {
		BlockingQueue<String> room = new LinkedBlockingQueue<String>();
		WifiServer server = openRoom(room);
		WifiClient ana = join("Ana", new LinkedBlockingQueue<String>());
		assertEquals("joined Ana", room.poll(5, TimeUnit.SECONDS));
		ana.stop();
		server.stop();
		// The host's game screen opens the same room again after a lost connection.
		server.start();
		WifiClient beto = join("Beto", new LinkedBlockingQueue<String>());
		try {
			String heard;
			// Skips any left Ana notice, whether it comes before or after the restart; a timeout
			// gives null and fails the assertion.
			do {
				heard = room.poll(5, TimeUnit.SECONDS);
			} while ("left Ana".equals(heard));
			assertEquals("joined Beto", heard);
		} finally {
			beto.stop();
			server.stop();
		}
	}

	@Test
	public void joiningWhereNoRoomListensReportsTheConnectError() throws Exception {
		final BlockingQueue<Exception> errors = new LinkedBlockingQueue<Exception>();
		// No room is opened in this test, so the connection to localhost is expected to fail.
		WifiClient client = new WifiClient(RuntimeEnvironment.getApplication(), "localhost");
		client.setListener(new ConnectionListener() {
			public void onError(Exception exc) {
				errors.add(exc);
			}

			public void onStop(Exception exc) {
			}
		});
		client.start();

		// Allows up to ten seconds for the client to report the failure through onError; onStop is
		// ignored.
		Exception error = errors.poll(10, TimeUnit.SECONDS);
		assertTrue(error instanceof app.game2.ClientException);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.client_err_connect), error.getMessage());
	}

	/** A started room that takes each player under the name he sends first and tells who joins and leaves. */
	private WifiServer openRoom(final BlockingQueue<String> room) {
		WifiServer server = new WifiServer();
		server.addMessageHandler(new ExtendedListener() {
			public void onGameResult(Map<String, Integer> p, List<String> g, Boolean f, ClientHandler c) {
			}

			public void onSessionUpdate(SocketServer s, ClientHandler c, LineReader r, LineWriter w) {
			}

			public void onSessionRequest(SocketServer s, ClientHandler c, LineReader r, LineWriter w) throws Exception {
				// The first line from a new client is its name, which join sends right after
				// starting.
				c.setName(r.readLine());
				s.addClient(c);
				room.add("joined " + c.getName());
			}

			public void onSessionNotice(SocketServer s, ClientHandler c) {
				// The notice carries the leaving client's name, so two players named Ana give the
				// same left notice.
				room.add("left " + c.getName());
			}
		});
		server.start();
		return server;
	}

	private WifiClient join(String name, final BlockingQueue<String> heard) {
		WifiClient client = new WifiClient(RuntimeEnvironment.getApplication(), "localhost");
		((TextProtocolHandler) client.getHandler()).setListener((TextGameListener) Proxy.newProxyInstance(
				TextGameListener.class.getClassLoader(), new Class<?>[] { TextGameListener.class },
				(proxy, method, args) -> {
					// setSession calls are not recorded, so the queues hold only game callbacks,
					// each as its name followed by its arguments in brackets.
					if (!method.getName().equals("setSession")) {
						heard.add(method.getName() + Arrays.toString(args));
					}
					return null;
				}));
		client.start();
		// The name goes out as the first line, which the room's onSessionRequest reads as the
		// client's name.
		client.send(name);
		return client;
	}
}
