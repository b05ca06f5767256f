/*
 * Contract shared by the location sources: start or stop updates, then read, clear or time the
 * latest fix.
 */
package app.location;

import android.content.Context;
import android.location.Location;

public interface LocationSource {

    long getFixTime();
    void stopLocationUpdates();
    void startLocationUpdates(Context context);
    void clearLocation();
    Location getLocation();

}
