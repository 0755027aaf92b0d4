/*
 * Runs a single shared countdown that reports each one-second tick and the end to a listener while
 * looping a tick sound. getInstance creates the instance once, loading sounds from the first
 * context, and swaps in the latest listener on every call. startTimer or resumeTimer begins a
 * countdown only while none is running; onFinish, stopTimer, cancelTimer and finishTimer clear it
 * so the next start is accepted.
 */
package app.game2;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.lannenia.valdelia.R;

import app.core.SoundManager;

public class GameTimer {

	private static GameTimer instance;
	private int durationSeconds;
	private CountDownTimer timer;
	private TimerCallback listener;
	private int soundStreamId;
	private SoundManager soundPlayer = SoundManager.getInstance();
	private int tickSoundId;
	private int stopSoundId;
	private boolean endedEarly;
	private boolean endedExact;
	private int elapsedTicks;

	public static GameTimer getInstance(TimerCallback aListener, Context aContext){
		if (instance==null) {
			instance = new GameTimer(aListener, aContext);
		}
		instance.listener = aListener;
		return instance;
	}

	private GameTimer(TimerCallback aListener, Context aContext){
		listener = aListener;
        // With a null context no sounds are loaded and both sound ids stay 0.
        if (aContext!=null) {
			tickSoundId = soundPlayer.loadSound(aContext, R.raw.tic_tac);
		}
        if (aContext!=null) {
			stopSoundId = soundPlayer.loadSound(aContext, R.raw.stop);
		}
		endedEarly = false;
		endedExact = false;
	}


	synchronized public void stopTimer() {
		soundPlayer.stopSound(soundStreamId);
		if (timer!=null) timer.cancel();
		timer = null;
	}

	public void startTimer(int countdownDurationSecs) {
		// A running countdown wins: the call is ignored rather than restarting it.
		if (timer != null) return;
		durationSeconds = countdownDurationSecs;
		endedEarly = false;
		endedExact = false;
		timer = new CountDownTimer(countdownDurationSecs * 1000, 1000) {
			@Override
			public void onFinish() {
				soundPlayer.stopSound(soundStreamId);
				listener.onFinished();
				timer = null;
			}
			@Override
			public void onTick(long millisUntilFinished) {
				// Elapsed time is derived from the full duration: for 30 seconds with 29000 ms
				// left, the listener gets 29000 and 1000.
				listener.onTick2(millisUntilFinished, (durationSeconds*1000)-millisUntilFinished);
			}
		};
		timer.start();
		soundStreamId = soundPlayer.playSound(tickSoundId, true);
	}

	public void resumeTimer(int countdownDurationSecs, long restMillis) {
		if (timer != null) return;
		endedEarly = false;
		endedExact = false;
		long totalMillis = countdownDurationSecs * 1000;
		long milliseconds;
		// Clamps to the full duration: 60 seconds with restMillis 90000 runs for 60000 ms.
		milliseconds = restMillis > totalMillis ? totalMillis : restMillis;
		durationSeconds = countdownDurationSecs;
		elapsedTicks = 0;
		timer = new CountDownTimer(milliseconds, 1000) {
			@Override
			public void onFinish() {
				// A resumed run shorter than the full duration sets endedEarly; one exactly equal
				// to it sets endedExact.
				endedEarly = milliseconds<(durationSeconds*1000);
				endedExact = milliseconds==(durationSeconds*1000);
				soundPlayer.stopSound(soundStreamId);
				listener.onFinished();
				timer = null;
			}
			@Override
			public void onTick(long millisUntilFinished) {
				elapsedTicks++;
				// Reports from a tick counter against the full duration, not from
				// millisUntilFinished: with 60 seconds and 20000 ms left, the first tick sends
				// 59000 and 1000.
				listener.onTick2((durationSeconds-elapsedTicks)*1000, elapsedTicks*1000);
			}
		};
		timer.start();
		soundStreamId = soundPlayer.playSound(tickSoundId, true);
		Log.d("tiempos","Cronometro milisegParo "+milliseconds);
	}

	synchronized public void cancelTimer() {
		soundPlayer.stopSound(soundStreamId);
		if (timer!=null) timer.cancel();
		timer = null;
	}

	public void finishTimer() {
        // Plays the stop sound once, without looping, then cancels; the listener's onFinished is
        // not called.
        soundPlayer.playSound(stopSoundId, false);
        cancelTimer();
	}

	public interface TimerCallback {
		void onTick2(long restMillis, long millisSinceStart);
		void onFinished();
	}

	public boolean isEndedEarly() {
		return endedEarly;
	}

	public boolean isEndedExact() {
		return endedExact;
	}

	public void finish(){
		listener.onFinished();
	}

}
