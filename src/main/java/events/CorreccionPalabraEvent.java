package events;

/**
 * A word of a challenge was corrected; the correction is already applied locally.
 */
public class CorreccionPalabraEvent extends DesafioEvent {

	/**
	 * Adds no data; subscribers tell it apart from other DesafioEvents by type.
	 */
	public CorreccionPalabraEvent(String ownerName, long challengeId, boolean ownChallenge) {
		super(ownerName, challengeId, ownChallenge);
	}
}
