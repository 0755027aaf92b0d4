/*
 * Adds nothing to DesafioEvent; only its type marks an ended challenge.
 */
package events;

/**
 * A challenge ended.
 */
public class DesafioTerminadoEvent extends DesafioEvent {

	public DesafioTerminadoEvent(String ownerName, long challengeId, boolean ownChallenge) {
		super(ownerName, challengeId, ownChallenge);
	}
}
