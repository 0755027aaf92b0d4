package app.event;

/**
 * The once-a-second tick that TimerTicker posts; time is the tick's wall-clock time in milliseconds.
 */
public class TimerEvent {
	/**
	 * Taken from System.currentTimeMillis, the same clock ChallengeView.updateTimer divides by
	 * 1000.
	 */
	public final long time;

	public TimerEvent(long time) {
		this.time = time;
	}
}
