package game.victory;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lannenia.valdelia.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.game2.GameState;
import app.game2.PlayerScore;

/**
 * Points victory condition that compares the highest player score with a target score. Its loader
 * restores the target from the "puntajeVict" preference (0 when absent) only when the stored type
 * is POR_PUNTOS, refilling the game's letters and marking it completed if a session id is stored.
 * save persists the type, the target and the letters, and saveProgress stores nothing.
 */
public class PointsVictory extends VictoryCondition {

    /**
     * Score the leading player must reach; it is set only by the constructor.
     */
    private int targetScore;

    public static PointsVictory loadPointsVictory(Context context, GameState gs) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int ac = prefs.getInt(VictoryCondition.TIPO_VICTORIA, 0);
        if (ac != VictoryCondition.POR_PUNTOS)
            return null;
        // Despite its name, tipoVictoria holds the target score that save wrote under this key.
        int tipoVictoria = prefs.getInt("puntajeVict", 0);
        boolean arranco = !"x".equals(prefs.getString(VictoryCondition.GAME_SESSION_ID, "x"));
	fillLetters(prefs.getString(VictoryCondition.ABECEDARIO, ""), gs);
	PointsVictory sv = new PointsVictory(tipoVictoria);
        if (arranco)
            sv.markCompleted();
        return sv;
    }

    @Override
    public boolean isSatisfied(GameState gs) {
        // Highest score first, then compare the leader against the target.
        Collection<PlayerScore> jugadores = new ArrayList<PlayerScore>(gs.players.values());
	    // The copy is sorted, so gs.players itself is not reordered, and the comparator puts
	    // higher scores first.
	    Collections.sort((List<PlayerScore>) jugadores, new Comparator<PlayerScore>() {
            @Override
            public int compare(PlayerScore j1, PlayerScore j2) {
                return j2.score - j1.score;
            }
        });

        // With no players, get(0) throws. Example: scores 30 and 50 with a target of 40 put 50
        // first, 50 >= 40 clears completed, and the method returns true.
        if (((List<PlayerScore>)jugadores).get(0).score >= targetScore)
            completed = false;
        return !completed;
    }

    @Override
    public void save(Context context, GameState gs) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(VictoryCondition.TIPO_VICTORIA, VictoryCondition.POR_PUNTOS);
        prefsEditor.putInt("puntajeVict", targetScore);
        prefsEditor.putString(VictoryCondition.ABECEDARIO, joinLetters(gs.getLetters()));
        prefsEditor.commit();
    }

    public PointsVictory(int puntaje) {
	    this.targetScore = puntaje;
    }

    @Override
    public String getDescription(Context context) {
	return String.format(context.getResources().getString(R.string.jugamos_puntaje), Integer.valueOf(targetScore));
    }

    @Override
    public String getProgressText(GameState gs) {
        return String.valueOf(targetScore);
    }

    @Override
    public int getType() {
        return POR_PUNTOS;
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
    public void saveProgress(Context context, GameState gs) { }

    public int getTargetScore() {
	return targetScore;
    }

    @Override
    public String toString() {
	// An int plus a String concatenates, so type 2 with a target of 100 gives "2100".
	return getType()+String.valueOf(targetScore);
    }

}
