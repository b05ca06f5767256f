package app.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import app.dispatch2.MultiTypeHolder;
import app.handlers.LocationTaskListener;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class FusedLocationSource implements LocationSource {

    public static FusedLocationSource instance;

    /**
     * The Fused Location Provider client.
     */
    public final FusedLocationProviderClient fusedClient;
    public final SettingsClient settingsClient;

    /**
     * The location request.
     */
    public LocationRequest locationRequest;

    public LocationSettingsRequest settingsRequest;

    public LocationResultCallback callback;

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
     * Set once a location result has arrived; updates are only removed after that.
     */
    public boolean hasResult;

    /**
     * Initializes a new instance of the {@link FusedLocationSource} class.
     *
     * @param context The context that owns this manager.
     */
    public FusedLocationSource(final Context context) {
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        settingsClient = LocationServices.getSettingsClient(context);

        // The callback writes location, fixTime and hasResult straight back into this instance.
        callback = new LocationResultCallback(this);

        locationRequest = LocationRequest.create();
        locationRequest.setWaitForAccurateLocation(true);
        locationRequest.setInterval(300_000L);
        // The fastest interval is 150000 ms, half of the 300000 ms interval.
        locationRequest.setFastestInterval(150_000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        ArrayList<LocationRequest> list = new ArrayList<>();
        if (locationRequest != null) {
            list.add(locationRequest);
        }
        // The settings request covers exactly the one location request built above.
        settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(list).build();

    }

    /**
     * Starts location updates. Do this only after obtaining permission to do so
     * from the user.
     */
    @Override
    public final void startLocationUpdates(Context context) {
        int res = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        // A result of 0 counts as granted; without it this method does nothing.
        if (res == 0) {
            final LocationSettingsRequest sr = settingsRequest;
            SettingsClient client = settingsClient;

            // This call only starts the settings check. Its outcome goes to the success and
            // failure listeners below.
            Task<LocationSettingsResponse> task = client.checkLocationSettings(sr);
            MultiTypeHolder multiTypeHolder = new MultiTypeHolder(19, this, context);

            Executor executor = TaskExecutors.MAIN_THREAD;
            // Both listeners run on TaskExecutors.MAIN_THREAD.
            task.addOnSuccessListener(executor, multiTypeHolder);
            LocationTaskListener failureListener = new LocationTaskListener(this, 24);
            task.addOnFailureListener(executor, failureListener);
        }
    }

    /**
     * Stops location updates.
     */
    @Override
    public final void stopLocationUpdates() {
        // Before the first result there is nothing to remove, so the call is skipped.
        if (!hasResult)
            return;

        LocationResultCallback locationCallback = callback;
        FusedLocationProviderClient client = fusedClient;
        // Removal is asynchronous, and the LocationTaskListener runs once it finishes.
        client.removeLocationUpdates(locationCallback).addOnCompleteListener(new LocationTaskListener(this, 20));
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


}
