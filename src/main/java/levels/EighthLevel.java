/*
 * Defines level 8: 10 to 12 favorites, 8 categories, and 3500 points to move on to NinthLevel.
 */
package levels;

import android.content.Context;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.ToastHelper;

public class EighthLevel extends GameLevel {

	@Override
	public int getLevelNumber() {
		return 8;
	}

	@Override
	public int getMinFavorites() {
		return 10;
	}

	@Override
	public int getMaxFavorites() {
		return 12;
	}

	@Override
	public long getPointsThreshold() {
		return 3500L;
	}

	@Override
	public int getCategoryCount() {
		return 8;
	}

	@Override
	public String getLabel() {
		return "8";
	}

	@Override
	public void showCategoriesHint(Context context) {
	}

	/**
	 * Shows the tope_favoritos message and returns 10, equal to getMinFavorites;
	 * showCategoriesHint above shows nothing at this level.
	 */
	@Override
	public int showFavoritesHint(Context context) {
		ToastHelper.showIcon(context.getApplicationContext(),
				context.getApplicationContext().getResources().getString(R.string.tope_favoritos),
				R.drawable.add_player_fav2);
		return 10;
	}

	@Override
	public GameLevel getNextLevel() {
		return new NinthLevel();
	}

}
