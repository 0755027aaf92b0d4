package events;

import android.content.Context;

import com.lannenia.valdelia.R;

import app.model.RoomInfo;

/**
 * The server refused the challenge because the player has no fruits left (status -1).
 */
public class DesafioSinFrutasEvent extends DesafioRoomEvent {

	public DesafioSinFrutasEvent(RoomInfo challenge) {
		super(challenge);
	}

	/**
	 * Read from resources, so the text follows the device's language at the time of the call.
	 */
	public String getMessage(Context context) {
		return context.getResources().getString(R.string.faltan_frutas);
	}
}
