/*
 * Receives location batches from the fused provider and writes the newest fix, its boot-relative
 * timestamp and a has-result flag into the owning FusedLocationSource, whose getters then read
 * them.
 */
package app.location;

import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.location.LocationResult;

import com.google.android.gms.location.LocationCallback;

import java.util.List;

public final class LocationResultCallback extends LocationCallback {

    public final FusedLocationSource owner;

    public LocationResultCallback(FusedLocationSource owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onLocationResult(LocationResult locationResult) {
        // Set first so that stopLocationUpdates on the owner will actually remove updates.
        owner.hasResult = true;
        List<Location> list = locationResult.getLocations();
        Location location = null;
        // An empty batch stores null, which overwrites any earlier fix.
        if (list.size() != 0) {
            location = list.get(list.size() - 1);
        }
        owner.location = location;
        owner.fixTime = SystemClock.elapsedRealtime();
    }

}
