package connection;

import java.io.Serializable;

/**
 * Where a challenge stands (its "estado"): 1 to be played, 2 played by this player, 3 to be
 * corrected, 4 corrected by this player, 5 finished; the server also sends 0 for an expired one.
 * A plain Connection is a challenge this player has just corrected.
 */
public class Connection implements Serializable {

	/**
	 * Whatever is still linked to the challenge while it is in this state; a challenge state has
	 * none, so setConnection has nothing to release.
	 */
	public interface Client {

		void disconnect();
	}

	protected final int id;

	public Connection() {
		// A plain Connection is state 4: corrected by this player.
		this(4);
	}

	protected Connection(int id) {
		this.id = id;
	}

	/**
	 * The state of a challenge as the server sends it.
	 */
	public static Connection fromId(int id) {
		// Any number is kept as given, including 0 and numbers with no meaning here.
		return new Connection(id);
	}

	public int getId() {
		return id;
	}

	public Client getClient() {
		return null;
	}
}
