/*
 * Checks that ListenerThread hears a room announced by ServerAnnouncer on the local address. The
 * listener's callback records each message together with the sender's IP. The test waits for the
 * first one and stops both threads even when none arrives.
 */
package discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import wifi.ServerAnnouncer;

@RunWith(RobolectricTestRunner.class)
public class ListenerThreadTest {

	@Test
	public void announcedRoomIsHeardWithItsNameAndAddress() throws Exception {
		final List<String> rooms = new ArrayList<String>();
		ListenerThread listener = new ListenerThread(new ListenerThread.MessageListener() {
			public void onMessage(String message, String ip) {
				rooms.add(message + "@" + ip);
			}
		});
		ServerAnnouncer announcer = new ServerAnnouncer("127.0.0.1", "Ana");
		listener.start();
		announcer.start();
		try {
			// Up to 100 rounds of 50 ms, and each round idles the main looper, so any callback
			// posted to it runs under Robolectric.
			for (int i = 0; i < 100 && rooms.isEmpty(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			// The interrupts run in the finally block so the threads end even if the wait throws.
			announcer.interrupt();
			listener.interrupt();
		}
		// The message is the announced name and the IP is the announcer's address.
		assertEquals("Ana@127.0.0.1", rooms.get(0));
	}
}
