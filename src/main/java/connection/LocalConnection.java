package connection;

/**
 * A challenge whose correction the server has taken, kept locally until the others correct
 * (state 4).
 */
public class LocalConnection extends Connection {

	public LocalConnection() {
		// State 4, the same as a plain Connection.
		super(4);
	}
}
