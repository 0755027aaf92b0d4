package connection;

/**
 * A challenge this player has played and that waits for the others (state 2).
 */
public class PlayedState extends Connection {

	public PlayedState() {
		// getId gives 2 for every PlayedState.
		super(2);
	}
}
