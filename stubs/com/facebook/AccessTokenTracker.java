// Stand-in for the Facebook SDK (facebook-core): tracks from its creation, like the real one.
package com.facebook;

/**
 * There is no stopTracking here, unlike the SDK's tracker.
 */
public abstract class AccessTokenTracker {

    public AccessTokenTracker() {
        AccessToken.trackers.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
