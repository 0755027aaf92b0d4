/*
 * Confirm-button handler for the delete-favourite dialog. It carries everything the deletion
 * needs, and when clicked it asks GameApi to delete the favourite.
 */
package app.rating;

import android.content.Context;
import android.content.DialogInterface;

import players.Favorite;
import app.service.GameApi;
import com.lannenia.valdelia.desafios.view.creacion.ChallengeCreationView;

class DeleteClickListener implements DialogInterface.OnClickListener {
	final FavoritesTab tab;
	final Favorite favorite;
	/**
	 * These fields are package-visible so DeleteCallback can read the view, card and context once
	 * the server answers.
	 */
	final ChallengeCreationView creationView;
	final PlayerCardView card;
	final Context context;

	DeleteClickListener(FavoritesTab tab, Favorite favorite,
			ChallengeCreationView creationView, PlayerCardView card, Context context) {
		this.tab = tab;
		this.favorite = favorite;
		this.creationView = creationView;
		this.card = card;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog and button index are ignored. confirmDelete attaches this listener to the
		// positive button, so any call means the user confirmed.
		GameApi.getInstance().deleteFavorite(favorite,new DeleteCallback(this));
	}
}
