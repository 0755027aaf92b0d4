package app.wordreport;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import app.model.Category;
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
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

	private final List<String> told = new ArrayList<>();

	@Test
	public void aWordVotedWrongWithItsReasonIsSentAndCanBeWithdrawn() {
		GameApi.getInstance().savePlayer(RuntimeEnvironment.getApplication(), new Player("Ana", 1000, null));
		Table word = new Gson().fromJson("{\"id\":7,\"pf\":\"ornitorrinco\",\"cs\":[],\"ca\":{\"descripcion\":\"Animales\"}}", Table.class);
		Game game = new Game();
		game.setServerId(55L);
		Game2 round = new Game2();
		round.putTable(word.getCategory(), word);
		game.addRound(round);

		open(word).get(0).performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		find(reason.getWindow().getDecorView(), EditText.class).get(0).setText("no existe");
		find(reason.getWindow().getDecorView(), ImageView.class).get(3).performClick();

		assertEquals("removed", told.get(0));
		assertEquals(1, word.getVictoryNumber());
		RoundResult sent = game.buildSubmission(GameApi.getInstance().getCurrentPlayer(RuntimeEnvironment.getApplication()));
		assertEquals("no existe", sent.entries.get(0).getNote());

		// opened again, the one button takes the vote back
		open(word).get(0).performClick();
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
		return find(dialog.getWindow().getDecorView(), ImageView.class);
	}

	private static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}
}
