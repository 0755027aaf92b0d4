package gameactions;

import game.lan.LanGameManager;

import app.net.SocketClient;
import app.net.SocketServer;

/**
 * Starts a server with the given config; the only action that reports itself as flagged.
 */
public class FlaggedAction extends GameAction {

	public FlaggedAction(LanGameManager game, SocketServer config, SocketClient callback) {
		super(game, config, callback);
	}

	@Override
	public void execute() {
		game.startServer(config, callback);
	}

	@Override
	public boolean isFlagged() {
		return true;
	}
}
