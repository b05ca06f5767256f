/*
 * Binder interface with one remote call that posts a notification by id, package name and tag.
 */
package app.notification;

import android.app.Notification;
import android.os.IInterface;
import android.os.RemoteException;

public interface NotificationSideChannel extends IInterface {
    void postNotification(int id, Notification notification, String packageName, String tag) throws RemoteException;
}
