package app.event;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts a TimerEvent on the main thread once a second while an activity of the app is resumed (the
 * fruit clock, the challenge cards and the ranking and room countdowns read it). The Application
 * registers it with registerActivityLifecycleCallbacks.
 */
public class TimerTicker implements Application.ActivityLifecycleCallbacks, Runnable {
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Counts resumed activities. On a switch the old one pauses before the new one resumes, so the
	 * count can touch 0 and the tick restarts.
	 */
	private int resumed;

	@Override
	public void run() {
		EventBus.getDefault().post(new TimerEvent(System.currentTimeMillis()));
		// Reposting itself keeps the tick going; removeCallbacks in onActivityPaused is what stops
		// it.
		handler.postDelayed(this, 1000);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Only the first resumed activity starts the loop; a second run() would queue the runnable
		// twice and tick twice a second.
		if (resumed++ == 0) {
			run();
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (--resumed == 0) {
			handler.removeCallbacks(this);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

	@Override
	public void onActivityStarted(Activity activity) {}

	@Override
	public void onActivityStopped(Activity activity) {}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}
}
