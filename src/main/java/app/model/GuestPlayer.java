package app.model;

import android.content.Context;
import app.service.GameApi;
import com.lannenia.valdelia.R;

/**
 * Implementación que abstrae al jugador logueado.
 */
public class GuestPlayer extends Player {

	/**
	 * The guest defaults are passed to super first, so they remain if the API call fails.
	 */
	public GuestPlayer(Context c) {
		super(c.getResources().getString(R.string.yo), (Integer) null, "android.resource://com.example.valdelia/drawable/user128");
		try {
			Player player = GameApi.getInstance().getCurrentPlayer(c);
			this.name = player.name;
			this.id = player.id;
			this.photo = player.photo;
		} catch (Exception e) {
			//no se pudo obtener jugador de la api
		}
	}
}
