// Stand-in for the Facebook SDK (facebook-core): the token of the current Facebook login.
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AccessToken {

    /**
     * Kept only in memory here; the SDK also caches the current token for later launches.
     */
    private static AccessToken current;
    /** Started AccessTokenTrackers. */
    static final List<AccessTokenTracker> trackers = new ArrayList<>();

    private final String token;
    private final Set<String> permissions;

    /** The leading arguments of the real constructor; the token does not expire. */
    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions) {
        this.token = accessToken;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Trackers hear of it only when the token changes. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        if (old == accessToken)
            return;
        for (AccessTokenTracker tracker : new ArrayList<>(trackers))
            tracker.onCurrentAccessTokenChanged(old, accessToken);
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return false;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
