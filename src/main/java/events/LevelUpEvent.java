package events;

import levels.GameLevel;

/**
 * The current player reached a higher level.
 */
public class LevelUpEvent {
	private final GameLevel level;

	/**
	 * level is the new, higher level the player has reached.
	 */
	public LevelUpEvent(GameLevel level) {
		this.level = level;
	}

	public GameLevel getLevel() {
		return level;
	}
}
