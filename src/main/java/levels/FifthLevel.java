/*
 * Defines level 5: 7 to 10 favorites, 5 categories, and 2000 points to move on to SixthLevel.
 */
package levels;

import android.content.Context;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.ToastHelper;

public class FifthLevel extends GameLevel {

	@Override
	public int getLevelNumber() {
		return 5;
	}

	@Override
	public int getMinFavorites() {
		return 7;
	}

	@Override
	public int getMaxFavorites() {
		return 10;
	}

	@Override
	public long getPointsThreshold() {
		return 2000L;
	}

	@Override
	public int getCategoryCount() {
		return 5;
	}

	@Override
	public String getLabel() {
		return "5";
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
		// Shows the mas_favoritos_en_sgte_nivel message and returns 7, equal to getMinFavorites.
		ToastHelper.showIcon(context.getApplicationContext(),
				context.getApplicationContext().getResources().getString(R.string.mas_favoritos_en_sgte_nivel),
				R.drawable.add_player_fav2);
		return 7;
	}

	@Override
	public GameLevel getNextLevel() {
		return new SixthLevel();
	}

}
