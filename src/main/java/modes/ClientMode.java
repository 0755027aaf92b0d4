/*
 * Hands its callback to the manager's client connection when connect is called, and always answers
 * false to isHost.
 */
package modes;

import game.lan.LanGameManager;

import app.net.SocketClient;

/**
 * Joins an existing game as a client; no server config is needed.
 */
public class ClientMode extends ConnectionMode {
	public ClientMode(LanGameManager game, SocketClient callback) {
		super(game, callback);
	}

	@Override
	public void connect() {
		game.connectAsClient(callback);
	}

	@Override
	public boolean isHost() {
		return false;
	}
}
