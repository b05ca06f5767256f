package app.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

import apicall.ApiCallBuilder;
import apiclient.ApiClient;
import banner.BannerHost;
import cache.DiskCache;
import executor.ThreadExecutor;
import fused.FusedLocationClient;
import app.dispatch2.MultiTypeHolder;
import listeners.CompletionListener;
import settings.LocationSettingsClient;
import tasks.MainExecutors;
import tasks.TaskResult;
import util.DrawableUtils;

import java.util.ArrayList;

public final class FusedLocationSource implements LocationSource {

    public static FusedLocationSource instance;

    /**
     * The Fused Location Provider client.
     */
    public final FusedLocationClient fusedClient;
    public final LocationSettingsClient settingsClient;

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
        fusedClient = new FusedLocationClient(context);
        settingsClient = new LocationSettingsClient(context);

        // The callback writes location, fixTime and hasResult straight back into this instance.
        callback = new LocationResultCallback(this);

        locationRequest = new LocationRequest();
        locationRequest.i = true;
        LocationRequest.w0(300_000L);
        locationRequest.b = 300_000L;
        if (!locationRequest.d) {
            // The derived value is 300000 / 6.0 = 50000 ms. It is used only while d is false.
            double interval = 300_000L;
            locationRequest.c = (long) (interval / 6.0d);
        }
        LocationRequest.w0(150_000L);
        // With d set, c ends at 150000 ms, half of b's 300000 ms.
        locationRequest.d = true;
        locationRequest.c = 150_000L;
        locationRequest.v0(102);

        ArrayList<LocationRequest> list = new ArrayList<>();
        if (locationRequest != null) {
            list.add(locationRequest);
        }
        // The settings request covers exactly the one location request built above.
        settingsRequest = new LocationSettingsRequest(list, false, false, null);

    }

    /**
     * Starts location updates. Do this only after obtaining permission to do so
     * from the user.
     */
    @Override
    public final void startLocationUpdates(Context context) {
        int res = DrawableUtils.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        // A result of 0 counts as granted; without it this method does nothing.
        if (res == 0) {
            final LocationSettingsRequest sr = settingsRequest;
            ApiClient client = settingsClient;
            ApiCallBuilder builder = new ApiCallBuilder();
            builder.function = new DiskCache(sr, 8);
            builder.methodKey = 2426;

            // This call only starts the settings check. Its outcome goes to the success and
            // failure listeners below.
            TaskResult task = client.doCall(0, builder.build());
            MultiTypeHolder multiTypeHolder = new MultiTypeHolder(19, this, context);

            ThreadExecutor executor = MainExecutors.mainThread;
            // Both listeners run on MainExecutors.mainThread.
            task.addSuccessListener(executor, multiTypeHolder);
            BannerHost bannerHost = new BannerHost(this, 24);
            task.addFailureListener(executor, bannerHost);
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
        FusedLocationClient client = fusedClient;
        // Removal is asynchronous, and the CompletionListener runs once it finishes.
        client.removeLocationUpdates(locationCallback).addCompleteListener(new CompletionListener(this, 20));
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
