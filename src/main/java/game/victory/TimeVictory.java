package game.victory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;

import com.lannenia.valdelia.R;

import app.game2.GameState;

/**
 * Time-limited victory condition driven by an Android CountDownTimer. The timer is built in the
 * constructor but starts only in markCompleted, which the loader calls when a session id is
 * stored. Each tick keeps remainingSeconds current, and finishing clears running, which
 * isSatisfied reads. save stores the full duration under "tiempoVict", while saveProgress
 * overwrites that key with the seconds left, so the next load starts from the remaining time.
 */
public class TimeVictory extends VictoryCondition {

    private int remainingSeconds;
    private int durationSeconds;
    private boolean running = false;
    private CountDownTimer countDownTimer;

    public static TimeVictory loadTimeVictory(Context context, GameState gs) {
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int ac = prefs.getInt(VictoryCondition.TIPO_VICTORIA, 0);
        if (ac != VictoryCondition.POR_TIEMPO)
            return null;
	// Defaults to 60 seconds when nothing was stored.
	int remainingSeconds = prefs.getInt("tiempoVict", 60);
	boolean arranco = !"x".equals(prefs.getString(VictoryCondition.GAME_SESSION_ID, "x"));
	fillLetters(prefs.getString(VictoryCondition.ABECEDARIO, ""), gs);
	TimeVictory sv = new TimeVictory(remainingSeconds);
        if (arranco)
            sv.markCompleted();
	return sv;
    }

    public TimeVictory(int remainingSeconds) {
	    super();
        // Ticks once per second, tracking the seconds left until the time runs out.
        countDownTimer = new CountDownTimer(remainingSeconds * 1000, 1000) {
        @Override
        public void onTick(long milis) { TimeVictory.this.remainingSeconds = (int) (milis / 1000); }
        @Override
        public void onFinish() { running = false; }
        };

        this.durationSeconds = remainingSeconds;
        this.remainingSeconds = remainingSeconds;
    }

    @Override
    public boolean isSatisfied(GameState gs) {
        // Before markCompleted starts the timer, running is false, so this returns true and clears
        // completed.
        if (!running)
            completed = false;
        return !running;
    }

    @Override
    public void save(Context context, GameState gs) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(VictoryCondition.TIPO_VICTORIA, VictoryCondition.POR_TIEMPO);
        prefsEditor.putInt("tiempoVict", durationSeconds);
        prefsEditor.putString(VictoryCondition.ABECEDARIO, joinLetters(gs.getLetters()));
        prefsEditor.commit();
    }

    @Override
    public void markCompleted() {
        // The countdown starts from the duration given to the constructor, not from any later
        // remainingSeconds.
        countDownTimer.start();
        completed = true;
        running = true;
    }

    @Override
    public void saveProgress(Context context, GameState gs) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Example: a 120-second game saved after about 45 seconds writes 75 here, and
        // loadTimeVictory later builds TimeVictory(75).
        prefsEditor.putInt("tiempoVict", remainingSeconds);
        prefsEditor.commit();
    }

    @Override
    public String getDescription(Context context) {
        // Integer division gives whole minutes, so 90 seconds shows as 1.
        return String.format(context.getResources().getString(R.string.jugamos_tiempo), Integer.valueOf(durationSeconds / 60));
    }

    @Override
    public String getProgressText(GameState gs) {
        return String.valueOf(durationSeconds);
    }

    @Override
    public int getType() {
        return POR_TIEMPO;
    }

    @Override
    public boolean isCompleted() { 
        return completed;
    }

    public int getDurationSeconds() {
	return durationSeconds;
    }

    @Override
    public String toString() {
	return getType()+String.valueOf(durationSeconds);
    }
}
