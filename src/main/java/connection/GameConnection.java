package connection;

/**
 * A challenge this player has just created and is about to play (state 1).
 */
public class GameConnection extends Connection {

	public GameConnection() {
		// State 1, the same as ServerConnection. Only the class tells a challenge made here from
		// one the server handed over.
		super(1);
	}
}
