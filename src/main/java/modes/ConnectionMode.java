/*
 * Holds the manager, client callback and optional server config a subclass's connect passes on;
 * each subclass decides how to connect and whether it hosts.
 */
package modes;

import game.lan.LanGameManager;

import app.net.SocketClient;
import app.net.SocketServer;

/**
 * config is set only by the three-argument constructor and stays null otherwise.
 */
public abstract class ConnectionMode {
	protected LanGameManager game;
	protected SocketClient callback;
	protected SocketServer config;

	public abstract void connect();
	public abstract boolean isHost();

	public ConnectionMode(LanGameManager game, SocketClient callback) {
		this.game = game;
		this.callback = callback;
	}

	public ConnectionMode(LanGameManager game, SocketServer config, SocketClient callback) {
		this.game = game;
		this.config = config;
		this.callback = callback;
	}

	/**
	 * Needs a non-null callback.
	 */
	public boolean isServerRunning() {
		// Answers from the client callback's readiness, so host and client modes report the same
		// way.
		return callback.isReady();
	}
}
