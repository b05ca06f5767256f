package app.handlers;

import android.util.Log;

import androidx.annotation.NonNull;

import app.location.FusedLocationSource;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

/**
 * Outcome of FusedLocationSource's Play-services tasks. Mode 24: the location settings check
 * failed, so no updates are requested (logged with the status code). Mode 20: updates were
 * removed, so the next stop has nothing to remove until a new result arrives.
 */
public final class LocationTaskListener implements OnFailureListener, OnCompleteListener<Void> {
    public final FusedLocationSource owner;
    public final int mode;

    public LocationTaskListener(FusedLocationSource owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onFailure(@NonNull Exception e) {
        int status = e instanceof ApiException ? ((ApiException) e).getStatusCode() : -1;
        Log.w("FusedLocationSource", "location settings not satisfied, status " + status, e);
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        owner.hasResult = false;
    }
}
