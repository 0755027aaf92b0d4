/*
 * Letter-based victory condition that stores the game's letters as one string in the default
 * shared preferences and restores them into the GameState. The static loader rebuilds it only when
 * the stored victory type is POR_PALABRAS, refilling the letters and marking it completed when a
 * session id is stored. save writes the type and the letters, while saveProgress rewrites only the
 * letters.
 */
package game.victory;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lannenia.valdelia.R;

import app.game2.GameState;

public class LetterVictory extends VictoryCondition {

    public static LetterVictory loadLetterVictory(Context context, GameState gs) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int ac = prefs.getInt(VictoryCondition.TIPO_VICTORIA, 0);
        if (ac != VictoryCondition.POR_PALABRAS)
            return null;
        // A missing session id reads as the sentinel "x", so arranco is true only when some other
        // session id was stored.
        boolean arranco = !"x".equals(prefs.getString(VictoryCondition.GAME_SESSION_ID, "x"));
	fillLetters(prefs.getString(VictoryCondition.ABECEDARIO, ""), gs);
	LetterVictory sv = new LetterVictory();
        if (arranco)
            sv.markCompleted();
        return sv;
    }

    public LetterVictory() {
    }

    public LetterVictory(GameState gs, String letras) {
	fillLetters(letras, gs);
    }

    @Override
    public boolean isSatisfied(GameState gs) {
        // Running out of letters clears the flag, so the result is then true; otherwise it is the
        // inverse of the completed flag.
        if (gs.isOutOfLetters())
            completed = false;
        return !completed;
    }

    @Override
    public void save(Context context, GameState gs) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(VictoryCondition.TIPO_VICTORIA, VictoryCondition.POR_PALABRAS);
        prefsEditor.putString(VictoryCondition.ABECEDARIO, joinLetters(gs.getLetters()));
        prefsEditor.commit();
    }

    @Override
    public void saveProgress(Context context, GameState gs) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Only the letters are rewritten; the victory type stored by save stays as it was.
        prefsEditor.putString(VictoryCondition.ABECEDARIO, joinLetters(gs.getLetters()));
        prefsEditor.commit();
    }

    @Override
    public String getDescription(Context context) {
        return context.getResources().getString(R.string.jugamos_abc);
    }

    @Override
    public String getProgressText(GameState gs) {
        return joinLetters(gs.getLetters());
    }

    @Override
    public int getType() {
        return POR_PALABRAS;
    }

    @Override
    public boolean isCompleted() { 
        return completed;
    }

    @Override
    public void markCompleted() {
            completed = true;
    }

    @Override
    public String toString() {
	return String.valueOf(getType());
    }

}
