package events;

/**
 * A challenge's answers can now be corrected.
 */
public class DesafioCorregibleEvent extends DesafioEvent {

	/**
	 * Adds no data; subscribers tell it apart from other DesafioEvents by type.
	 */
	public DesafioCorregibleEvent(String ownerName, long challengeId, boolean ownChallenge) {
		super(ownerName, challengeId, ownChallenge);
	}
}
