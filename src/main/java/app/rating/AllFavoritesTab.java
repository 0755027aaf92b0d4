package app.rating;

import android.content.Context;
import android.widget.Toast;

import app.callback.HttpRequestTask.HttpCallback;
import app.model.Player;
import app.service.GameApi;
import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;

import java.util.List;

/**
 * Same as FavoritesTab, but the favorites list is requested for the app's current user id.
 */
public class AllFavoritesTab extends FavoritesTab {
	@Override
	public void toggleFavorite(final Context context) {
		// The list is fetched for the app's current player and not for the opponent this tab was
		// built with.
		GameApi.getInstance().getFavoritesForLive(ValdeLiaApp.getAppContext(), new HttpCallback<List<Player>>() {
			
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

	public AllFavoritesTab(Player opponent) {
		super(opponent);
	}
}
