/*
 * Builds the same one-word challenge twice and gives the shown copy two vote cards. It then copies
 * the current player's answers into a fresh copy with applyValidations. The fresh copy must keep a
 * single card, count one victory, and carry that vote's note into its submission.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class CorrectionSubmissionTest {

	@Test
	public void myVotesOutliveTheStoredCopyThatARivalsCorrectionReplacesTheShownOneWith() {
		Player me = new Player("Ana", 1000, null);
		Game shown = challenge();
		wordOf(shown).addCard(vote(2000, ValidatedWord.PENDING_CODE, "vale"));
		wordOf(shown).addCard(vote(1000, ValidatedWord.NORMAL_CODE, "no existe"));

		Game reloaded = challenge();
		// Only the card whose points hold my id 1000 is expected to come across; the rival's
		// pending card at 2000 is not.
		reloaded.applyValidations(shown.getAnswersOf(me));

		assertEquals(1, wordOf(reloaded).getCards().size());
		assertEquals(1, wordOf(reloaded).getVictoryNumber());
		assertEquals("no existe", reloaded.buildSubmission(me).entries.get(0).getNote());
	}

	private static Game challenge() {
		Game game = new Game();
		game.setServerId(55L);
		Game2 round = new Game2();
		round.putTable(new Category("Animales", 3, 1), new Gson().fromJson("{\"id\":7,\"cs\":[]}", Table.class));
		game.addRound(round);
		return game;
	}

	private static Table wordOf(Game game) {
		return game.getRounds().get(0).getTableValues().iterator().next();
	}

	/**
	 * The voter's id is stored in the points field and the verdict code in the text field.
	 */
	private static ValidatedWord vote(int playerId, String code, String reason) {
		ValidatedWord vote = new ValidatedWord();
		vote.setAccepted(true);
		vote.setPoints(playerId);
		vote.setText(code);
		vote.setNote(reason);
		return vote;
	}
}
