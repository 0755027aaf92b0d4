/*
 * Base for a fixed chain of levels, where each level names its successor through getNextLevel and
 * its exit score through getPointsThreshold. levelForPoints walks that chain from FirstLevel, and
 * compareLevel orders levels by their numeric labels. The hint methods show a toast through
 * ToastHelper, and subclasses override them to change or silence the message.
 */
package levels;

import android.content.Context;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.ToastHelper;

import java.io.Serializable;

public abstract class GameLevel implements Serializable{

	public static GameLevel levelForPoints(long points){
		GameLevel firstLevel = new FirstLevel();
		GameLevel level = firstLevel.findLevelFor(points);
		return level;
	}
	
	//-1: level < other
	// 0: level == other
	// 1: level > other
	public int compareLevel(GameLevel other){
		// Labels are parsed as integers, so "10" ranks above "9". A label that is not a number
		// makes parseInt throw NumberFormatException.
		int levelA = Integer.parseInt(this.getLabel());
		int levelB = Integer.parseInt(other.getLabel());
		if(levelA < levelB)
			return -1;
		else if(levelA > levelB)
			return 1;
		else return 0;
	}

	/**
	 * Advances while the current level's threshold is met and that level is not the last, so the
	 * threshold is the score needed to leave a level. For 1200 points, thresholds 300, 600 and
	 * 1000 are met but 1400 is not, giving FourthLevel. Zero or negative points stay at
	 * FirstLevel. The isLastLevel check keeps MaxLevel's null successor from being followed.
	 */
	public GameLevel findLevelFor(long points) {
		GameLevel currentLevel = this;
		while(!currentLevel.isLastLevel() && currentLevel.isReachedBy(points))
			currentLevel = currentLevel.getNextLevel();
		return currentLevel;
	}
	
	public abstract int getLevelNumber();
	public abstract int getMinFavorites();
	public abstract int getMaxFavorites();
	public abstract long getPointsThreshold();
	public abstract int getCategoryCount();
	public abstract String getLabel();
	public abstract GameLevel getNextLevel();
	
	public boolean isReachedBy(long points) {
		return points >= getPointsThreshold();
	}
	
	public boolean isLastLevel() {
		return false;
	}

	public void showPlayersHint(Context context) {
		ToastHelper.showIcon(context.getApplicationContext(),
				context.getResources().getString(R.string.nivel_mas_jugadores),
				R.drawable.user128);
	}
	
	/**
	 * The default hint fills nivel_disponible_en with 3 and returns 0. Each override shown returns
	 * its own level's getMinFavorites.
	 */
	public int showFavoritesHint(Context context) {
		int desbloquear = 3;
		String msg = String.format(context.getApplicationContext().getResources().getString(R.string.nivel_disponible_en), desbloquear);
		ToastHelper.showIcon(context.getApplicationContext(), msg, R.drawable.add_player_fav2);
		return 0;
    }
	
	public abstract void showCategoriesHint(Context context);
	
	public void showRoundsHint(Context context) {
		ToastHelper.showIcon(context.getApplicationContext(),
				context.getResources().getString(R.string.nivel_mas_rondas),
				R.drawable.rondas_128);
	}
	
}
