/*
 * Defines level 4: 6 to 8 favorites, 4 categories, and 1400 points to move on to FifthLevel.
 */
package levels;

import android.content.Context;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.ToastHelper;

public class FourthLevel extends GameLevel {

	@Override
	public int getLevelNumber() {
		return 4;
	}

	@Override
	public int getMinFavorites() {
		return 6;
	}

	@Override
	public int getMaxFavorites() {
		return 8;
	}

	@Override
	public long getPointsThreshold() {
		return 1400L;
	}

	@Override
	public int getCategoryCount() {
		return 4;
	}

	@Override
	public String getLabel() {
		return "4";
	}

	@Override
	public void showCategoriesHint(Context context) {
		// Fills the nivel_mas_categorias_en format with 5.
		ToastHelper.showIcon(context.getApplicationContext(),
				String.format(context.getApplicationContext().getResources().getString(R.string.nivel_mas_categorias_en), 5),
				R.drawable.ic_launcher);
	}

	@Override
	public int showFavoritesHint(Context context) {
		// Shows the mas_favoritos_en_sgte_nivel message and returns 6, equal to getMinFavorites.
		ToastHelper.showIcon(context.getApplicationContext(),
				context.getApplicationContext().getResources().getString(R.string.mas_favoritos_en_sgte_nivel),
				R.drawable.add_player_fav2);
		return 6;
	}

	@Override
	public GameLevel getNextLevel() {
		return new FifthLevel();
	}

}
