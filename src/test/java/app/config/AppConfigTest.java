/*
 * Sets the server URL property and checks that AppConfig adds "/api/" for requests and trusts only
 * that URL's host. Afterwards it puts back the property's earlier value, or clears it if there was
 * none.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class AppConfigTest {

	@Test
	public void serverSettingPointsRequestsAndTrustAtThisMachine() {
		String before = System.setProperty("valdelia.server.url", "http://127.0.0.1:8080");
		try {
			AppConfig config = new AppConfig();

			assertEquals("http://127.0.0.1:8080/api/", config.getApiUrl());
			assertEquals(Collections.singletonList("127.0.0.1"), config.getTrustedHosts());
		} finally {
			if (before == null) {
				System.clearProperty("valdelia.server.url");
			} else {
				System.setProperty("valdelia.server.url", before);
			}
		}
	}
}
