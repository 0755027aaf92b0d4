/*
 * Checks the word-report dialog on a word of a challenge round. The first image view of a fresh
 * dialog opens a reason dialog. Typing a reason and pressing that dialog's fourth image view must
 * report the word removed, count one victory, and put the reason in the submission's first entry.
 * A second dialog on the same word must report it pending through its first image view and set the
 * count back to 0.
 */
package app.wordreport;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;

import app.model.Game;
import app.model.Game2;
import app.model.Player;
import app.model.RoundResult;
import app.model.Table;
import app.service.GameApi;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.lannenia.valdelia.Host;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

	private final List<String> told = new ArrayList<>();

	@Test
	public void aWordVotedWrongWithItsReasonIsSentAndCanBeWithdrawn() {
		// The saved player with id 1000 is the current player whose submission is built below.
		GameApi.getInstance().savePlayer(RuntimeEnvironment.getApplication(), new Player("Ana", 1000, null));
		Table word = new Gson().fromJson("{\"id\":7,\"pf\":\"ornitorrinco\",\"cs\":[],\"ca\":{\"descripcion\":\"Animales\"}}", Table.class);
		Game game = new Game();
		game.setServerId(55L);
		Game2 round = new Game2();
		// The word goes into the round under the category read from its own "ca" field.
		round.putTable(word.getCategory(), word);
		game.addRound(round);

		open(word).get(0).performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		Host.all(reason.getWindow().getDecorView(), EditText.class).get(0).setText("no existe");
		// Index 3 is the fourth ImageView in layout order under the reason dialog's window, root
		// included.
		Host.all(reason.getWindow().getDecorView(), ImageView.class).get(3).performClick();

		assertEquals("removed", told.get(0));
		assertEquals(1, word.getVictoryNumber());
		// The submission is built for the current player, so the vote made through the dialog must
		// appear as his first entry.
		RoundResult sent = game.buildSubmission(GameApi.getInstance().getCurrentPlayer(RuntimeEnvironment.getApplication()));
		assertEquals("no existe", sent.entries.get(0).getNote());

		// opened again, the one button takes the vote back
		open(word).get(0).performClick();
		// Both dialogs write to the same list, so this second answer is at index 1.
		assertEquals("pending", told.get(1));
		assertEquals(0, word.getVictoryNumber());
	}

	private List<ImageView> open(Table word) {
		ConfirmDialog dialog = new ConfirmDialog(RuntimeEnvironment.getApplication(), word, true);
		dialog.setListener(new ConfirmDialog.ConfirmListener() {
			public void onPending(Table w) { told.add("pending"); }
			public void onExpired(Table w) { told.add("expired"); }
			public void onRemoved(Table w) { told.add("removed"); }
			public void onConfirmed(Table w) { told.add("confirmed"); }
		});
		dialog.show();
		return Host.all(dialog.getWindow().getDecorView(), ImageView.class);
	}
}
