/*
 * Defines level 1, where levelForPoints starts: 0 to 6 favorites, 4 categories, and 300 points to
 * move on to SecondLevel. It keeps the base showFavoritesHint, which returns 0.
 */
package levels;

import android.content.Context;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.ToastHelper;

public class FirstLevel extends GameLevel {

	@Override
	public int getLevelNumber() {
		return 1;
	}

	@Override
	public int getMinFavorites() {
		return 0;
	}

	@Override
	public int getMaxFavorites() {
		return 6;
	}

	@Override
	public long getPointsThreshold() {
		return 300L;
	}

	@Override
	public int getCategoryCount() {
		return 4;
	}

	@Override
	public String getLabel() {
		return "1";
	}

	@Override
	public void showCategoriesHint(Context context) {
		// Fills the nivel_mas_categorias_en format with 3.
		ToastHelper.showIcon(context.getApplicationContext(),
				String.format(context.getApplicationContext().getResources().getString(R.string.nivel_mas_categorias_en), 3),
				R.drawable.ic_launcher);
	}

	@Override
	public GameLevel getNextLevel() {
		return new SecondLevel();
	}
	
}
