package gameactions;

import game.lan.LanGameManager;

import app.net.SocketClient;

/**
 * Joins an existing game as a client; no server config is needed.
 */
public class SingleStepAction extends GameAction {
	public SingleStepAction(LanGameManager game, SocketClient callback) {
		super(game, callback);
	}

	@Override
	public void execute() {
		game.connectAsClient(callback);
	}

	@Override
	public boolean isFlagged() {
		return false;
	}
}
