/*
 * Decodes incoming Binder transactions for the notification side-channel descriptor and routes
 * them to a LocalPushPrefs subclass. Transaction 1 unpacks a notification and passes it to
 * postNotification. Transactions 2 and 3 check the caller's uid and package with the side-channel
 * service, then call its a or b method under this process's identity. Interface queries get the
 * descriptor back, and any other code falls through to Binder.
 */
package app.notification;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.core.app.NotificationCompatSideChannelService;

import push.LocalPushPrefs;

/* Extending Binder so the system can identify this instance as a Binder */
public abstract class NotificationSideChannelStub extends Binder implements NotificationSideChannel {

    public static final int UNUSED_CODE;

    static {
        UNUSED_CODE = 0;
    }

    public NotificationSideChannelStub() {
        // Registers this object under the descriptor so a caller in the same process gets it back
        // directly from queryLocalInterface; each transaction enforces the same string.
        this.attachInterface(this, "android.support.v4.app.INotificationSideChannel");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != INTERFACE_TRANSACTION) {
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    data.enforceInterface("android.support.v4.app.INotificationSideChannel");
                    String packageName = data.readString();
                    // Each handled code casts this to LocalPushPrefs, so a subclass of any other
                    // type fails with ClassCastException.
                    final LocalPushPrefs provider = (LocalPushPrefs) this;

                    int uid = Binder.getCallingUid();
                    NotificationCompatSideChannelService service = provider.sideChannelService;
                    service.checkPermission(uid, packageName);

                    // The calling identity is cleared so the service call runs as this process,
                    // and finally restores it even if the call throws.
                    long identity = Binder.clearCallingIdentity();
                    try {
                        service.b();
                    } finally {
                        Binder.restoreCallingIdentity(identity);
                    }
                    return true;
                }
                data.enforceInterface("android.support.v4.app.INotificationSideChannel");
                String packageName = data.readString();
                // The int and the string are read only to move past them in the parcel; their
                // values are not used.
                data.readInt();
                data.readString();
                final LocalPushPrefs provider = (LocalPushPrefs) this;

                int uid = Binder.getCallingUid();
                NotificationCompatSideChannelService service = provider.sideChannelService;
                service.checkPermission(uid, packageName);

                long identity = Binder.clearCallingIdentity();
                try {
                    service.a();
                } finally {
                    Binder.restoreCallingIdentity(identity);
                }
                return true;
            }
            data.enforceInterface("android.support.v4.app.INotificationSideChannel");
            final String packageName = data.readString();
            final int id = data.readInt();
            final String tag = data.readString();

            Notification notification = null;
            // A non-zero flag means a Notification parcel follows; zero leaves notification null.
            if (data.readInt() != 0) {
                notification = Notification.CREATOR.createFromParcel(data);
            }

            ((LocalPushPrefs) this).postNotification(id, notification, packageName, tag);
            return true;
        }
        // Answers INTERFACE_TRANSACTION with the descriptor so the caller can confirm which
        // interface this binder implements.
        reply.writeString("android.support.v4.app.INotificationSideChannel");
        return true;
    }
}
