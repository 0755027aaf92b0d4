/*
 * Defines level 6: 8 to 10 favorites, 6 categories, and 2500 points to move on to SeventhLevel.
 */
package levels;

import android.content.Context;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.ToastHelper;

public class SixthLevel extends GameLevel {

	@Override
	public int getLevelNumber() {
		return 6;
	}

	@Override
	public int getMinFavorites() {
		return 8;
	}

	@Override
	public int getMaxFavorites() {
		return 10;
	}

	@Override
	public long getPointsThreshold() {
		return 2500L;
	}

	@Override
	public int getCategoryCount() {
		return 6;
	}

	@Override
	public String getLabel() {
		return "6";
	}

	@Override
	public void showCategoriesHint(Context context) {
		// Fills the nivel_mas_categorias_en format with 7.
		ToastHelper.showIcon(context.getApplicationContext(),
				String.format(context.getApplicationContext().getResources().getString(R.string.nivel_mas_categorias_en), 7),
				R.drawable.ic_launcher);
	}

	@Override
	public int showFavoritesHint(Context context) {
		// Shows the mas_favoritos_en_sgte_nivel message and returns 8, equal to getMinFavorites.
		ToastHelper.showIcon(context.getApplicationContext(),
				context.getApplicationContext().getResources().getString(R.string.mas_favoritos_en_sgte_nivel),
				R.drawable.add_player_fav2);
		return 8;
	}

	@Override
	public GameLevel getNextLevel() {
		return new SeventhLevel();
	}

}
