/*
 * Connects one client to a multi-instance invalidation service. The constructor creates the binder
 * stub the service calls back through, plus set-up and clean-up runnables that the connection
 * callbacks queue on the executor. It also creates an observer over the table names held by the
 * tracker, then binds the service.
 */
package app.dispatch;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import app.dispatch.j_2;
import app.dispatch.n_2;
import app.dispatch.q_2;

public final class InvalidationClient {

    public final q_2 tracker;
    public final InvalidationStub callback;
    public j_2 service;
    public final Executor executor;
    public final ClientRunnable setUpRunnable;
    public final ClientRunnable cleanUpRunnable;
    public n_2 syncHelper;
    public final String name;
    public final AtomicBoolean stopped;
    public int version;

    public InvalidationClient(Context context, String name, Intent serviceIntent, q_2 tracker, Executor executor) {
        this.name = name;
        this.tracker = tracker;
        this.executor = executor;
        Context applicationContext = context.getApplicationContext();
        this.callback = new InvalidationStub(this);
        this.stopped = new AtomicBoolean(false);
        InvalidationServiceConnection invalidationServiceConnection = new InvalidationServiceConnection(this);
        this.setUpRunnable = new ClientRunnable(this, 0);
        this.cleanUpRunnable = new ClientRunnable(this, 1);
        this.syncHelper = new ClientObserver(this, (String[]) tracker.d.keySet().toArray(new String[0]));
        // Binding comes last, after every field the connection callbacks read has been set. Flag 1
        // is BIND_AUTO_CREATE, so the service is started if it is not already running.
        applicationContext.bindService(serviceIntent, invalidationServiceConnection, 1);
    }
}
