/*
 * Level 3 medal with its own title and icon resource ids, reached through a lazily created shared
 * instance; showing it calls MedalDialog.addFlash with the given context.
 */
package medals;

import android.content.Context;

import com.lannenia.valdelia.R;

import app.game2.MedalDialog;

public class FastMedal extends Medal {

	protected static FastMedal instance;

	public FastMedal() {
		titleRes = R.string.dialog_medallas_rapido;
		iconRes = R.drawable.medalla_rapido;
		level = 3;
	}

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static FastMedal getInstance() {
		if (instance == null) {
			instance = new FastMedal();
		}
		return instance;
	}

	@Override
	public void show(Context context) {
		MedalDialog.addFlash(context);
	}

}
