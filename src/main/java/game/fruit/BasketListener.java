package game.fruit;

/**
 * Told when the player taps the basket under the fruit tree.
 */
public interface BasketListener {
	/**
	 * Called once per tap; the implementer decides what a tap does.
	 */
	void onBasketClick();
}
