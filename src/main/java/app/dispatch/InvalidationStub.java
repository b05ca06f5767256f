/*
 * Binder that a multi-instance invalidation service calls to report changed tables.
 * attachInterface makes local queries return this object directly. Transaction code 1 carries a
 * string array of table names, which o hands to the client's executor as a kind 0 task.
 */
package app.dispatch;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.dispatch.h_2;

public final class InvalidationStub extends Binder implements h_2 {

  public final InvalidationClient tracker;

  public InvalidationStub(InvalidationClient invalidationTracker) {
    this.tracker = invalidationTracker;
    attachInterface(this, h_2.h);
  }

  public final boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    // The range 1 to 16777215 covers the user call codes, which must start with the interface
    // token; other codes skip the check.
    if (code >= 1 && code <= 16777215) {
      data.enforceInterface(h_2.h);
    }
    // INTERFACE_TRANSACTION: report the descriptor
    if (code == 1598968902) {
      reply.writeString(h_2.h);
      return true;
    }
    if (code != 1) {
      return super.onTransact(code, data, reply, flags);
    }
    o(data.createStringArray());
    return true;
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  @Override
  public final void o(String[] tables) {
    u5.a_2.g(tables, "tables");
    InvalidationClient client = this.tracker;
    // The tables are handed off to the client's executor, so the binder thread does not run the
    // work itself.
    client.executor.execute(new TaskRunnable(
            0,
            client,
            tables
    ));
  }

  @Override
  public final boolean onTransact(
      int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    return dispatchTransact(code, data, reply, flags);
  }
}
