package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

/**
 * Each start yields at most one fix, because updates are removed in onLocationChanged; call
 * startLocationUpdates again for a fresh fix.
 */
public final class SystemLocationSource implements LocationListener, LocationSource {
    public static SystemLocationSource instance;

    /**
     * The location manager.
     */
    public final LocationManager locationManager;

    /**
     * The current location.
     */
    public Location location;

    public long fixTime = 0L;

    @Override
    public final long getFixTime() {
        return fixTime;
    }

    /**
     * Initializes a new instance of the {@link SystemLocationSource} class.
     *
     * @param context The context that owns this manager.
     */
    public SystemLocationSource(final Context context) {
        // getSystemService may return null, so every use of locationManager checks for null first.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts location updates. Do this only after obtaining permission to do so
     * from the user.
     */
    @Override
    public final void startLocationUpdates(Context context) {
        // A result of 0 counts as granted. Otherwise nothing is requested and location stays as it
        // was.
        int res = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        if (res == 0) {
            if (locationManager != null) {
                // The network provider is preferred and GPS is used only when there is no network
                // provider. With neither, no updates are requested.
                LocationProvider provider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
                if (provider != null) {
                    // Updates come at most every 30000 ms and after at least 70 m of movement.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30_000, 70, this);
                    // This seeds location from the cached fix, which may be null. fixTime is not
                    // touched, so it still reflects the last callback.
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                } else {
                    provider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
                    if (provider != null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30_000, 70, this);
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }
            }
        }
    }

    @Override
    public final void clearLocation() {
        location = null;
    }

    /**
     * Gets the current location fix.
     *
     * @return location
     */
    @Override
    public final Location getLocation() {
        return location;
    }

    /**
     * Stops location updates.
     */
    @Override
    public final void stopLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Called when the location has changed.
     *
     * @param l The new location that was determined.
     */
    @Override
    public final void onLocationChanged(final Location l) {
        location = l;
        // elapsedRealtime keeps fix age comparable across wall-clock changes and deep sleep.
        fixTime = SystemClock.elapsedRealtime();
        if (locationManager != null) {
            // Removing the listener here makes each start deliver a single update.
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public final void onProviderEnabled(String provider) {

    }

    @Override
    public final void onProviderDisabled(String provider) {

    }

}
