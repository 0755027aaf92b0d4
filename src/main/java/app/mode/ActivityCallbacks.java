package app.mode;

import android.app.Activity;

/**
 * Pair of hooks, each given the activity being entered or left.
 */
public interface ActivityCallbacks {
    void onEnter(Activity activity);

    void onExit(Activity activity);
}
