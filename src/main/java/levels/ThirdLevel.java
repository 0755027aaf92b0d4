/*
 * Defines level 3: 4 to 8 favorites, 4 categories, and 1000 points to move on to FourthLevel.
 */
package levels;

import android.content.Context;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.ToastHelper;

public class ThirdLevel extends GameLevel {

	@Override
	public int getLevelNumber() {
		return 3;
	}

	@Override
	public int getMinFavorites() {
		return 4;
	}

	@Override
	public int getMaxFavorites() {
		return 8;
	}

	@Override
	public long getPointsThreshold() {
		return 1000L;
	}

	@Override
	public int getCategoryCount() {
		return 4;
	}

	@Override
	public String getLabel() {
		return "3";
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
		// Shows the mas_favoritos_en_sgte_nivel message and returns 4, equal to getMinFavorites
		// and the first nonzero value in the chain.
		ToastHelper.showIcon(context.getApplicationContext(),
				context.getApplicationContext().getResources().getString(R.string.mas_favoritos_en_sgte_nivel),
				R.drawable.add_player_fav2);
		return 4;
	}

	@Override
	public GameLevel getNextLevel() {
		return new FourthLevel();
	}

}
