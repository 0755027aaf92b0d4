/*
 * Defines level 7: 9 to 12 favorites, 7 categories, and 3000 points to move on to EighthLevel.
 */
package levels;

import android.content.Context;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.ToastHelper;

public class SeventhLevel extends GameLevel {

	@Override
	public int getLevelNumber() {
		return 7;
	}

	@Override
	public int getMinFavorites() {
		return 9;
	}

	@Override
	public int getMaxFavorites() {
		return 12;
	}

	@Override
	public long getPointsThreshold() {
		return 3000L;
	}

	@Override
	public int getCategoryCount() {
		return 7;
	}

	@Override
	public String getLabel() {
		return "7";
	}

	@Override
	public void showCategoriesHint(Context context) {
	}

	@Override
	public int showFavoritesHint(Context context) {
		// There is no categories hint here; this shows the mas_favoritos_en_sgte_nivel message and
		// returns 9, equal to getMinFavorites.
		ToastHelper.showIcon(context.getApplicationContext(),
				context.getApplicationContext().getResources().getString(R.string.mas_favoritos_en_sgte_nivel),
				R.drawable.add_player_fav2);
		return 9;
	}

	@Override
	public GameLevel getNextLevel() {
		return new EighthLevel();
	}

}
