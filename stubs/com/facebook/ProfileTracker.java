// Stand-in for the Facebook SDK (facebook-core): tracks from its creation, like the real one.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

    static final List<ProfileTracker> tracking = new ArrayList<>();

    public ProfileTracker() {
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        if (!tracking.contains(this))
            tracking.add(this);
    }

    public void stopTracking() {
        tracking.remove(this);
    }
}
