/*
 * Adds nothing to DesafioEvent; only its type marks a win.
 */
package events;

/**
 * A challenge was won.
 */
public class DesafioGanadoEvent extends DesafioEvent {

	public DesafioGanadoEvent(String ownerName, long challengeId, boolean ownChallenge) {
		super(ownerName, challengeId, ownChallenge);
	}
}
