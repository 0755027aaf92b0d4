/*
 * Presents a list of favourite players as a challenge option. toggleFavorite fetches the list from
 * GameApi and hands it to showFavorites, which fills a ChallengeCreationView. Tapping a card
 * marked as favourite goes through confirmDelete; its positive button triggers DeleteClickListener
 * and then DeleteCallback, which removes the card on success. Tapping any other card looks that
 * player up by id and opens a PlayerDialog. The opponent given to the constructor is inherited
 * from ChallengeItem and is read here only for the title.
 */
package app.rating;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.callback.HttpRequestTask.HttpCallback;
import players.Favorite;
import com.bumptech.glide.Glide;
import app.model.Player;
import app.service.GameApi;
import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.desafios.view.creacion.ChallengeCreationView;

import java.util.ArrayList;
import java.util.List;

public class FavoritesTab extends ChallengeItem {

	@Override
	public String getLabel() {
		// The label is read from the app instance's resources, so it needs no caller context.
		return ValdeLiaApp.getInstance().getApplicationContext().getResources().getString(R.string.mis_favoritos);
	}
	
	/**
	 * Deletion starts only from the positive button. The negative button has no listener and just
	 * closes the dialog. The favourite's name fills the placeholder in the confirmation message.
	 */
	protected void confirmDelete(final ChallengeCreationView view, PlayerCardView card,
			Favorite player, Context context) {
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(context.getResources().getString(R.string.borrando_favorito))
				.setMessage(String.format(context.getResources().getString(R.string.borrando_favorito_seguro),player.getNombre()))
				.setPositiveButton(context.getResources().getString(R.string.si), new DeleteClickListener(this, player, view, card, context))
				.setNegativeButton(context.getResources().getString(R.string.no), null).show();
	}

	public void showFavorites(List<Player> players, Context context) {
		final ChallengeCreationView view = new ChallengeCreationView(context, players, new ArrayList<>());
		view.setRemoveOnSelect(false);
		view.setFavoriteBarEnabled(true);
		// Header count is the opponent's favourite slots at their level, not the size of the fetched
		// list, so the two can differ.
		view.setTitle(String.format(context.getResources().getString(R.string.mis_x_favoritos), this.opponent.getLevel().getMinFavorites()));
		view.setListener(new ChallengeCreationView.ChallengeCreationListener() {
			
			@Override
			public void onPlayerClicked(PlayerCardView card, Player elegido, boolean favorito) {
				// The favourite flag decides the action: a marked card asks to delete, and any
				// other card opens that player's dialog.
				if (favorito) {
					confirmDelete(view,card,elegido,context);
					return;
				}
				openChallenge(elegido, context);
			}
			
			@Override
			public void onInviteClicked() {
			}
		});
		view.show();
	}

	/**
	 * Failure is ignored, so a failed lookup opens nothing. On success the fetched player is
	 * shown, not the list's copy.
	 */
	private void openChallenge(final Favorite player2, final Context context) {
		// The player is looked up by the tapped card's id, so the dialog shows the server's
		// current data rather than the list entry.
		GameApi.getInstance().getPlayerById(player2.getId(),new HttpCallback<Player>() {
			
			@Override
			public void onSuccess(Player result) {
				Player self = GameApi.getInstance().getCurrentPlayer(context);
				ChallengeItem item;
				// If the tapped player is the current player, the dialog gets a FavoritesTab for
				// them; anyone else gets a FavoriteChallengeItem.
				if (self.getId().equals(player2.getId())){
					item = new FavoritesTab(result);
				} 
				else{
					item = new FavoriteChallengeItem(result);
				}
				new PlayerDialog(context, result, item).show();
			}
			
			@Override
			public void onFailure(String responseBody, Exception error) {
				
			}
		});
		
	}

	@Override
	public void toggleFavorite(final Context context) {
		// On failure a toast appears. The duration argument 1 equals Toast.LENGTH_LONG.
		GameApi.getInstance().getFavorites(new HttpCallback<List<Player>>() {
			
			@Override
			public void onSuccess(List<Player> result) {
				showFavorites(result, context);
			}

			@Override
			public void onFailure(String responseBody, Exception error) {
				Toast.makeText(context, context.getResources().getString(R.string.favoritos_no_conseguidos),1).show();
			}
		});
	}

	@Override
	public void loadIcon(Context context, ImageView icon) {
		// Glide loads the favourite drawable into the given icon view.
		Glide.with(context).load(R.drawable.fav).into(icon);
	}

	public FavoritesTab(Player opponent) {
		super(opponent);
	}

	@Override
	public void bindView(Context context, RelativeLayout layout, ImageView crown) {
		// INVISIBLE hides the layout but keeps its space, so the surrounding views do not shift.
		layout.setVisibility(View.INVISIBLE);
	}

}
