package events;

/**
 * A challenge was saved; the screens reload it by its server id.
 */
public class DesafioGuardadoEvent {
	private final long challengeId;

	/**
	 * Carries only the id; the screens fetch the saved challenge themselves.
	 */
	public DesafioGuardadoEvent(long challengeId) {
		this.challengeId = challengeId;
	}

	public long getChallengeId() {
		return challengeId;
	}
}
