package connection;

/**
 * A challenge the server has handed to this player to play (state 1), as an express challenge does.
 */
public class ServerConnection extends Connection {

	public ServerConnection() {
		// State 1, the same id as GameConnection.
		super(1);
	}
}
