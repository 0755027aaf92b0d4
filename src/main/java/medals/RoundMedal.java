/*
 * Level 2 medal with its own title and icon resource ids, reached through a lazily created shared
 * instance; showing it calls MedalDialog.addRounds.
 */
package medals;

import android.content.Context;

import com.lannenia.valdelia.R;

import app.game2.MedalDialog;

public class RoundMedal extends Medal {

	protected static RoundMedal instance;

	public RoundMedal() {
		titleRes = R.string.dialog_medallas_ronda;
		iconRes = R.drawable.medalla_ronda;
		level = 2;
	}

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static RoundMedal getInstance() {
		if (instance == null) {
			instance = new RoundMedal();
		}
		return instance;
	}

	@Override
	public void show(Context context) {
		MedalDialog.addRounds(context);
	}

}
