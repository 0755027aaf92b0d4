// Stand-in for Play location (play-services-location).
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient();
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient();
    }
}
