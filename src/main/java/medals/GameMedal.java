/*
 * Level 1 medal with its own title and icon resource ids, reached through a lazily created shared
 * instance; showing it calls MedalDialog.addAbc.
 */
package medals;

import android.content.Context;

import com.lannenia.valdelia.R;

import app.game2.MedalDialog;

public class GameMedal extends Medal {

	protected static GameMedal instance;

	public GameMedal() {
		titleRes = R.string.dialog_medallas_juego;
		iconRes = R.drawable.medalla;
		level = 1;
	}

	public static GameMedal getInstance() {
		if (instance == null) {
			instance = new GameMedal();
		}
		return instance;
	}

	@Override
	public boolean isHighlighted() {
		return true;
	}

	@Override
	public void show(Context context) {
		MedalDialog.addAbc(context);
	}

}
