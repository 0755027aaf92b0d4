/*
 * Tests BaseProtocol.parseGameResult on round result lines. Each line is "PUNR" followed by a JSON
 * array of a scores map, a winners list and an end flag. The result is a map under the keys
 * finJuego, ganadores and mapPuntajes. The second test feeds it a line built by
 * TextProtocolHandler's encoder, and the third test expects a malformed line to be refused.
 */
package game.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import twitter4j.JSONException;

public class BaseProtocolTest {

	@Test
	public void roundResultLineGivesScoresWinnersAndEnd() throws JSONException {
		// The array holds, in order, the scores by player id, the winners' ids and whether the
		// game ended.
		Map<String, Object> result = new BaseProtocol().parseGameResult("PUNR[{\"7\":30,\"9\":15},[\"7\"],true]");

		assertEquals(true, result.get("finJuego"));
		assertEquals(Collections.singletonList("7"), result.get("ganadores"));
		Map<?, ?> scores = (Map<?, ?>) result.get("mapPuntajes");
		// The scores come back as Integer values, since 30 boxes to an Integer in this comparison.
		assertEquals(30, scores.get("7"));
		assertEquals(15, scores.get("9"));
	}

	@Test
	public void roundResultLineOfTheTextProtocolIsReadBack() throws JSONException {
		Map<String, Integer> scores = new HashMap<String, Integer>();
		scores.put("7", 30);
		scores.put("9", 15);

		Map<String, Object> result = new BaseProtocol().parseGameResult(
				TextProtocolHandler.encodeGameResult(scores, Collections.singletonList("9"), false));

		assertEquals(false, result.get("finJuego"));
		assertEquals(Collections.singletonList("9"), result.get("ganadores"));
		// The whole map must compare equal, so ids and scores survive the encode and parse
		// unchanged.
		assertEquals(scores, result.get("mapPuntajes"));
	}

	@Test(expected = JSONException.class)
	public void roundResultWithoutWinnersIsRefused() throws JSONException {
		// The second element is true rather than a winners list, so parsing throws JSONException.
		new BaseProtocol().parseGameResult("PUNR[{\"7\":30},true]");
	}
}
