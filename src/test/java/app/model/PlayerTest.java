/*
 * Unit tests of Player and Category: equality against a plain Integer id, and how fruits behave at
 * the limit, both when one more arrives and when one is eaten after the tree has long been full.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import app.event.TimerEvent;

public class PlayerTest {

	@Test
	public void idsAsIntegersMatchByValue() {
		Player player = new Player("Ana", 1000, null);
		Category category = new Category("Animal", 1000, 1);

		// assertEquals calls player.equals(Integer), so this checks that Player's own equals
		// accepts a bare id of the same value.
		assertEquals(player, Integer.valueOf(1000));
		assertEquals(category, Integer.valueOf(1000));
		assertFalse(player.equals(Integer.valueOf(7)));
		assertFalse(category.equals(Integer.valueOf(7)));
	}

	@Test
	public void aFruitOverTheLimitGoesIntoTheBasket() {
		Player player = new Player("Ana", 1000, null);
		player.setFruits(Player.FRUIT_LIMIT);
		player.setFruitBasket(2);
		// At the limit the count stays put and the extra fruit goes to the basket, which goes from
		// 2 to 3.
		player.addFruit(false);

		assertEquals(Player.FRUIT_LIMIT, player.getFruits());
		assertEquals(3, player.getFruitBasket());
	}

	@Test
	public void aFruitEatenAfterLongAtTheLimitRegrowsOnlyAfterAnInterval() {
		Player player = new Player("Ana", 1000, null);
		player.setFruits(Player.FRUIT_LIMIT);
		player.setFruitStartTime(0);
		player.setFruitEndTime(10000);
		player.setFruitInterval(600);
		player.resetTimer();
		// The tree is full as of end time 10000, so the 10000 that pass before the next step are
		// spent at the limit, not regrowing.
		player.recalculateFruits();
		// The server's clock moves on while the tree stays full.
		player.setFruitEndTime(20000);
		player.consumeFruit(false);
		player.onTimerTick(new TimerEvent(0));

		// The tick does not count the time spent full as regrowth, so the eaten fruit is still
		// missing.
		assertEquals(Player.FRUIT_LIMIT - 1, player.getFruits());
	}
}
