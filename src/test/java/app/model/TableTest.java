/*
 * Reads a table and two verdicts from JSON with Gson's short keys "j" and "t". Adding the "P" and
 * "N" verdicts counts one victory point and one victory. Removing the "N" one drops the victory
 * count to 0 while one card remains.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class TableTest {

	@Test
	public void verdictsReadFromJsonAreCounted() {
		Gson gson = new Gson();
		Table table = gson.fromJson("{\"id\":7,\"cs\":[]}", Table.class);
		ValidatedWord right = gson.fromJson("{\"j\":1,\"t\":\"P\"}", ValidatedWord.class);
		ValidatedWord wrong = gson.fromJson("{\"j\":2,\"t\":\"N\"}", ValidatedWord.class);

		table.addCard(right);
		table.addCard(wrong);
		assertEquals(1, table.getVictoryPoints());
		assertEquals(1, table.getVictoryNumber());

		table.removeCard(wrong);
		assertEquals(0, table.getVictoryNumber());
		assertEquals(1, table.getCards().size());
	}
}
