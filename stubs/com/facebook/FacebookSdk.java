// Stand-in for the Facebook SDK (facebook-core): set up on its own, like the real SDK's start-up provider.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {}

    public static Context getApplicationContext() {
        // Never checks set-up; the SDK throws when it is not initialised.
        return ActivityThread.currentApplication();
    }
}
