/*
 * Passes the config and callback given at construction to the manager's startServer on connect,
 * and always reports itself as the host.
 */
package modes;

import game.lan.LanGameManager;

import app.net.SocketClient;
import app.net.SocketServer;

/**
 * Starts a server with the given config and plays through its own client: the host's mode.
 */
public class ServerMode extends ConnectionMode {

	public ServerMode(LanGameManager game, SocketServer config, SocketClient callback) {
		super(game, config, callback);
	}

	@Override
	public void connect() {
		game.startServer(config, callback);
	}

	@Override
	public boolean isHost() {
		return true;
	}
}
