/*
 * Ends the level chain as level 10: 10 to 12 favorites, 10 categories, and no successor.
 */
package levels;

import android.content.Context;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.ToastHelper;

public class MaxLevel extends GameLevel {

	@Override
	public int getLevelNumber() {
		return 10;
	}

	@Override
	public int getMinFavorites() {
		return 10;
	}

	@Override
	public int getMaxFavorites() {
		return 12;
	}

	/**
	 * Only a score of exactly Long.MAX_VALUE meets this threshold. findLevelFor stops here through
	 * isLastLevel either way, so it never follows the null successor.
	 */
	@Override
	public long getPointsThreshold() {
		return Long.MAX_VALUE;
	}

	@Override
	public int getCategoryCount() {
		return 10;
	}

	@Override
	public String getLabel() {
		return "10";
	}

	@Override
	public GameLevel getNextLevel() {
		return null;
	}

	@Override
	public boolean isLastLevel() {
		return true;
	}

	/**
	 * The players, categories and rounds hints are silenced; the favorites hint shows
	 * tope_favoritos and returns 10.
	 */
	@Override
	public void showPlayersHint(Context context) {
	}

	@Override
	public int showFavoritesHint(Context context) {
		ToastHelper.showIcon(context.getApplicationContext(),
				context.getApplicationContext().getResources().getString(R.string.tope_favoritos),
				R.drawable.add_player_fav2);
		return 10;
	}

	@Override
	public void showCategoriesHint(Context context) {
	}

	@Override
	public void showRoundsHint(Context context) {
	}

}
