/*
 * Android service-connection callbacks serving two kinds of owner, chosen by which constructor
 * built the object. For an InvalidationClient they store or clear the service interface and queue
 * the client's set-up or clean-up runnable on its executor. For the other owner they log the event
 * and post a task to that owner's handler, so the actual work happens there and not inside the
 * binder callback.
 */
package app.dispatch;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import app.dispatch.i_2;
import app.dispatch.j_2;

public final class InvalidationServiceConnection implements ServiceConnection {

    // 0: owner is an InvalidationClient, 1: owner is an m6.j_2
    public final int type;
    public final Object owner;

    public InvalidationServiceConnection(InvalidationClient invalidationTrackerImpl) {
        type = 0;
        owner = invalidationTrackerImpl;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        switch (type) {
            case 0: {
                u5.a_2.g(componentName, "name");
                u5.a_2.g(iBinder, "service");
                InvalidationClient invalidationTrackerImpl = (InvalidationClient) owner;
                // In the same process queryLocalInterface returns the service object itself;
                // otherwise the raw binder is wrapped in an i_2 proxy.
                IInterface localInterface = iBinder.queryLocalInterface(j_2.i);
                invalidationTrackerImpl.service = localInterface != null && localInterface instanceof j_2
                        ? (j_2) localInterface : new i_2(iBinder);
                // Set-up is queued only after the service field is assigned, so the runnable sees
                // the new interface.
                invalidationTrackerImpl.executor.execute(invalidationTrackerImpl.setUpRunnable);
                return;
            }
            default: {
                m6.j_2 connection = (m6.j_2) owner;
                connection.b.r("ServiceConnectionImpl.onServiceConnected(%s)", componentName);
                m6.h_2 connectedTask = new m6.h_2(this, iBinder);
                // The task receives this connection and the binder, so the owner handles the
                // connection on its own handler thread.
                connection.a().post(connectedTask);
                return;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        switch (type) {
            case 0: {
                u5.a_2.g(componentName, "name");
                InvalidationClient invalidationTrackerImpl = (InvalidationClient) owner;
                // Clean-up is queued first, then the service reference is cleared.
                invalidationTrackerImpl.executor.execute(invalidationTrackerImpl.cleanUpRunnable);
                invalidationTrackerImpl.service = null;
                return;
            }
            default: {
                m6.j_2 connection = (m6.j_2) owner;
                connection.b.r("ServiceConnectionImpl.onServiceDisconnected(%s)", componentName);
                m6.i_2 disconnectedTask = new m6.i_2(this, 1);
                connection.a().post(disconnectedTask);
                return;
            }
        }
    }

    public InvalidationServiceConnection(m6.j_2 connection) {
        type = 1;
        owner = connection;
    }
}
