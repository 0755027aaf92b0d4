/*
 * Defines level 2, with the same favorites range (0 to 6) and category count (4) as level 1,
 * needing 600 points to move on to ThirdLevel. The base favorites hint returns 0.
 */
package levels;

import android.content.Context;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.ToastHelper;

public class SecondLevel extends GameLevel {

	@Override
	public int getLevelNumber() {
		return 2;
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
		return 600L;
	}

	@Override
	public int getCategoryCount() {
		return 4;
	}

	@Override
	public String getLabel() {
		return "2";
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
		return new ThirdLevel();
	}

}
