package events;

/**
 * A push notice about one challenge: the owner's name, the challenge's server id and whether the
 * current player created it. Nobody subscribes to this type itself, only to its subclasses.
 */
public abstract class DesafioEvent {
	private final String ownerName;
	private final long challengeId;
	private final boolean ownChallenge;

	/**
	 * Protected, so only the concrete subclasses are built; all three values are fixed at
	 * construction.
	 */
	protected DesafioEvent(String ownerName, long challengeId, boolean ownChallenge) {
		this.ownerName = ownerName;
		this.challengeId = challengeId;
		this.ownChallenge = ownChallenge;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public long getChallengeId() {
		return challengeId;
	}

	/**
	 * True only when the current player created the challenge.
	 */
	public boolean isOwnChallenge() {
		return ownChallenge;
	}
}
