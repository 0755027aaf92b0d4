/*
 * Defines level 9: 10 to 12 favorites, 9 categories, and 5000 points to move on to MaxLevel.
 */
package levels;

import android.content.Context;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.ToastHelper;

public class NinthLevel extends GameLevel {

	@Override
	public int getLevelNumber() {
		return 9;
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
		return 5000L;
	}

	@Override
	public int getCategoryCount() {
		return 9;
	}

	@Override
	public String getLabel() {
		return "9";
	}

	@Override
	public void showCategoriesHint(Context context) {
	}

	@Override
	public int showFavoritesHint(Context context) {
		// Shows the tope_favoritos message and returns 10, equal to getMinFavorites; there is no
		// categories hint at this level.
		ToastHelper.showIcon(context.getApplicationContext(),
				context.getApplicationContext().getResources().getString(R.string.tope_favoritos),
				R.drawable.add_player_fav2);
		return 10;
	}

	@Override
	public GameLevel getNextLevel() {
		return new MaxLevel();
	}

}
