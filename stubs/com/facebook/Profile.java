// Stand-in for the Facebook SDK (facebook-core): the profile of the current Facebook login.
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;

public final class Profile {

    private static Profile current;

    private final String id;
    private final String firstName;
    private final Uri pictureUri;

    /**
     * Only the id, first name and picture are kept, unlike the SDK's profile.
     */
    public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri, Uri pictureUri) {
        this.id = id;
        this.firstName = firstName;
        this.pictureUri = pictureUri;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /** Trackers hear of it only when the profile changes. */
    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        if (old == profile)
            return;
        for (ProfileTracker tracker : new ArrayList<>(ProfileTracker.tracking))
            tracker.onCurrentProfileChanged(old, profile);
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    /** The picture of the profile whatever the size asked; an empty Uri when there is none. */
    public Uri getProfilePictureUri(int width, int height) {
        return pictureUri != null ? pictureUri : Uri.EMPTY;
    }
}
