// Stand-in for Play location (play-services-location): reports the position that a system property names.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The position is the system property valdelia.stub.location = "latitude,longitude", read when asked;
 * unset, there is no fix: no last location and no updates.
 */
public class FusedLocationProviderClient {

    /** Fixes posted to a requester's looper and not delivered yet, shared by all clients like the real service. */
    private static final Map<LocationCallback, Runnable> pending = new HashMap<>();

    FusedLocationProviderClient() {}

    public Task<Location> getLastLocation() {
        return Tasks.forResult(currentFix());
    }

    /** Sends the one fix there is, if any, to the callback on the given looper. */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        final Location fix = currentFix();
        if (fix != null) {
            // Delivers once, where the real service repeats at the interval.
            Runnable delivery = new Runnable() {
                @Override
                public void run() {
                    if (pending.remove(callback, this))
                        callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
                }
            };
            pending.put(callback, delivery);
            // Null gives the main looper here, and the caller's looper in the real client.
            new Handler(looper != null ? looper : Looper.getMainLooper()).post(delivery);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        pending.remove(callback);
        return Tasks.forResult(null);
    }

    private static Location currentFix() {
        String setting = System.getProperty("valdelia.stub.location");
        if (setting == null || setting.isEmpty())
            return null;
        String[] f = setting.split(",");
        Location location = new Location("fused");
        location.setLatitude(Double.parseDouble(f[0].trim()));
        location.setLongitude(Double.parseDouble(f[1].trim()));
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
