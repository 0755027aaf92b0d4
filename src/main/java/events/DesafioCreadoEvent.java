/*
 * Carries the challenger's name and the new challenge's server id, both fixed when the event is
 * built.
 */
package events;

/**
 * A player challenged the current one.
 */
public class DesafioCreadoEvent {
	private final String playerName;
	private final long challengeId;

	public DesafioCreadoEvent(String playerName, long challengeId) {
		this.playerName = playerName;
		this.challengeId = challengeId;
	}

	public String getPlayerName() {
		return playerName;
	}

	public long getChallengeId() {
		return challengeId;
	}
}
