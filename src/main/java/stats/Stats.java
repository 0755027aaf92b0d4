package stats;

import android.os.SystemClock;

import app.model.Category;
import app.stats.StatsAnswer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The typing recorder of a timed round: every version of each category's answer with the
 * milliseconds since the round started, and the moment the player stopped. One recorder for the
 * app: the word board writes into it, the challenge screen reads the last answers and the time.
 */
public class Stats {

	/**
	 * One shared recorder; init() clears it between uses.
	 */
	public static final Stats instance = new Stats();

	private final Map<Category, List<StatsAnswer>> entries = new HashMap<>();
	private long startMillis;
	private long stopMillis;
	private boolean running;

	/**
	 * Forgets everything and stops recording until start().
	 */
	public void init() {
		reset();
		running = false;
		// Zeroing stopMillis matters: stop() and record() read a nonzero value as "a round has
		// ended".
		startMillis = stopMillis = 0;
	}

	/**
	 * Forgets the answers of the last round.
	 */
	public void reset() {
		// Keeps the running flag and the times; only the answers go.
		entries.clear();
	}

	public void start() {
		startMillis = SystemClock.elapsedRealtime();
		running = true;
	}

	/**
	 * Freezes the elapsed time at this stop. A stop can be refused: corrections typed afterwards
	 * are still recorded, and the next stop moves the time to it.
	 */
	public void stop() {
		// Does nothing after init() until start(). Once stopped, a later stop moves the end
		// forward.
		if (running || stopMillis != 0) {
			stopMillis = SystemClock.elapsedRealtime();
			running = false;
		}
	}

	/**
	 * Keeps the answer as it stands now, once the round has started.
	 */
	public void record(Category category, String word) {
		// Records while running and also after a stop, so late corrections count; nothing is
		// recorded before the first start().
		if (!running && stopMillis == 0) {
			return;
		}
		List<StatsAnswer> answers = entries.get(category);
		if (answers == null) {
			answers = new ArrayList<>();
			entries.put(category, answers);
		}
		// Example: a start at 100000 and a keystroke at 103500 give 3500 ms.
		answers.add(new StatsAnswer(word, SystemClock.elapsedRealtime() - startMillis));
	}

	/**
	 * Null when nothing was typed for the category.
	 */
	public List<StatsAnswer> getEntries(Category category) {
		return entries.get(category);
	}

	public long getElapsedMillis() {
		// Live while running, frozen after a stop. Example: start 100000 and stop 145000 give
		// 45000.
		return (running ? SystemClock.elapsedRealtime() : stopMillis) - startMillis;
	}
}
