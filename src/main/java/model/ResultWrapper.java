/*
 * Holds one GameResponse, set at construction and returned by its getter.
 */
package model;

import app.game.GameResponse;

public class ResultWrapper {
	GameResponse result;

	public ResultWrapper(GameResponse result) {
		this.result = result;
	}

	public GameResponse getResult() {
		return result;
	}
}
