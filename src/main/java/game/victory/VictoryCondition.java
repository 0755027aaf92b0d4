package game.victory;

import android.content.Context;

import java.util.List;

import app.game2.GameState;

/**
 * Base type for victory conditions, holding the shared preference keys, the type codes and a
 * completed flag. restore asks the points, time and letter loaders in turn. Each returns null
 * unless the stored type matches its own code, so at most one is built, and only that one refills
 * the game's letters. create builds a fresh condition from a type code and a detail string.
 */
public abstract class VictoryCondition {

    protected static final String TIPO_VICTORIA = "tipoVictoria";
    protected static final String ABECEDARIO = "abc";
    protected static final String GAME_SESSION_ID = "sessionId";
    public static final int POR_PUNTOS = 2;
    public static final int POR_PALABRAS = 1;
    public static final int POR_TIEMPO = 3;
    protected boolean completed = false;

    public abstract boolean isSatisfied(GameState gs);

    public abstract void save(Context context, GameState gs);

    public abstract void saveProgress(Context context, GameState gs);

    public abstract String getDescription(Context context);

    public abstract String getProgressText(GameState gs);

    public abstract int getType();

    public abstract boolean isCompleted();

    public abstract void markCompleted();

    public static VictoryCondition restore(Context context, GameState gs) {
        PointsVictory pv = PointsVictory.loadPointsVictory(context, gs);
        if (pv != null)
            return pv;

        TimeVictory tv = TimeVictory.loadTimeVictory(context, gs);
        if (tv != null)
            return tv;

        LetterVictory sv = LetterVictory.loadLetterVictory(context, gs);
        if (sv != null)
            return sv;

        return null;
    }

    public static VictoryCondition create(GameState gs, int cVictoria, String detalle) {
        switch (cVictoria) {
            case VictoryCondition.POR_PUNTOS:
                // For points and time the detail must be a decimal integer, or parseInt throws
                // NumberFormatException; unknown codes fall through to null.
                return new PointsVictory(Integer.parseInt(detalle));
            case VictoryCondition.POR_TIEMPO:
                return new TimeVictory(Integer.parseInt(detalle));
            case VictoryCondition.POR_PALABRAS:
                return new LetterVictory(gs, detalle);
        }

	return null;
    }

    // Replaces the game's letter list with the single characters of the given string.
    protected static void fillLetters(String letras, GameState gs) {
	// Example: "abc" yields ["a","b","c"], and an empty string just empties the list.
	gs.getLetters().clear();
	for (int i = 0; i < letras.length(); i++)
	    gs.getLetters().add(String.valueOf(letras.charAt(i)));
    }

    /**
     * Reverses fillLetters; entries longer than one character are joined together and would come
     * back split into single characters.
     */
    protected String joinLetters(List<String> gl) {
        StringBuffer sb = new StringBuffer();
        for (String s : gl)
            sb.append(s);
        return sb.toString();
    }
}
