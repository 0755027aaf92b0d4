/*
 * An interface with two hooks, onResume and onPause, each given the Activity.
 */
package app.mode;

import android.app.Activity;

public interface ActivityCallbacks {
    void onResume(Activity activity);

    void onPause(Activity activity);
}
