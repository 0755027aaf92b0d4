// Stand-in for Play location (play-services-location): the settings check always passes.
package com.google.android.gms.location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    SettingsClient() {}

    public Task<Void> checkLocationSettings(LocationSettingsRequest request) {
        return Tasks.forResult(null);
    }
}
