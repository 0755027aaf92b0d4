package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PlayerTest {

	@Test
	public void idsAsIntegersMatchByValue() {
		Player player = new Player("Ana", 1000, null);
		Category category = new Category("Animal", 1000, 1);

		assertEquals(player, Integer.valueOf(1000));
		assertEquals(category, Integer.valueOf(1000));
		assertFalse(player.equals(Integer.valueOf(7)));
		assertFalse(category.equals(Integer.valueOf(7)));
	}
}
