/*
 * Checks that a cookie added to PersistentCookieStore is read back by a new store built on the
 * same context. The test then has the server expire that cookie and checks that a further new
 * store finds none.
 */
package cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.net.HttpCookie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistentCookieStoreTest {

    @Test
    public void sessionSurvivesARestartUntilTheServerExpiresIt() {
        Context context = RuntimeEnvironment.getApplication();
        new PersistentCookieStore(context).add(null, HttpCookie.parse("Set-Cookie: SESION=abc; Path=/").get(0));

        PersistentCookieStore restarted = new PersistentCookieStore(context);
        // HttpCookie gives "name=value" for a cookie from a plain Set-Cookie header.
        assertEquals("SESION=abc", restarted.getCookies().get(0).toString());

        // Max-Age=0 marks the cookie with the same name as expired, which must remove the stored
        // one.
        restarted.add(null, HttpCookie.parse("Set-Cookie: SESION=; Max-Age=0").get(0));
        assertTrue(new PersistentCookieStore(context).getCookies().isEmpty());
    }
}
