package game.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import twitter4j.JSONException;

public class BaseProtocolTest {

	@Test
	public void roundResultLineGivesScoresWinnersAndEnd() throws JSONException {
		Map<String, Object> result = new BaseProtocol().parseGameResult("PUNR[{\"7\":30,\"9\":15},[\"7\"],true]");

		assertEquals(true, result.get("finJuego"));
		assertEquals(Collections.singletonList("7"), result.get("ganadores"));
		Map<?, ?> scores = (Map<?, ?>) result.get("mapPuntajes");
		assertEquals(30, scores.get("7"));
		assertEquals(15, scores.get("9"));
	}

	@Test(expected = JSONException.class)
	public void roundResultWithoutWinnersIsRefused() throws JSONException {
		new BaseProtocol().parseGameResult("PUNR[{\"7\":30},true]");
	}
}
