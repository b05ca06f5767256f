/*
 * Collects app-wide helpers around one stored Context: package lookups, a check for instant-app
 * callers, a crash-report directory, a scan of manifest meta-data for module classes, and the
 * ongoing bookmark notification. showBookmarkNotification reads the visible bookmarks, sorts them
 * and hands up to four to bindBookmarkView. bindBookmarkView fills one slot of a shared
 * RemoteViews with a name, a click intent and an icon, and the whole view is posted afterwards.
 * Channel setup and drawable lookup by name come from SearchNotificationHelper.
 */
package fenromex.msearch.util.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import cache.DiskCache;
import app.favicon.FaviconLoader;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.common.wrappers.InstantApps;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;

public final class AppHelper {
    /**
     * Used for every lookup; getInstance stores whatever Context the first caller passes, so all
     * later callers share it.
     */
    public Context context;

    public static AppHelper instance;

    public AppHelper(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the Context from the
     * first call is kept and the argument of later calls is ignored.
     */
    public static synchronized AppHelper getInstance(
            Context context) {
        if (instance == null) {
            instance = new AppHelper(context);
        }
        return instance;
    }

    // Loading a declared module always ends in an exception.
    public static void parseModule(String className) {
        Class moduleClass;
        try {
            // Class.forName resolves the name with the caller's class loader; a missing class is
            // rethrown as IllegalArgumentException.
            moduleClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unable to find GlideModule implementation", e);
        }
        Object module;
        try {
            // newInstance needs an accessible no-argument constructor; both failure kinds are
            // rethrown unchecked with the class named in the message.
            module = moduleClass.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("Unable to instantiate GlideModule implementation for " + moduleClass, e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Unable to instantiate GlideModule implementation for " + moduleClass, e);
        }
        throw new RuntimeException("Expected instanceof GlideModule, but found: " + module);
    }

    /**
     * Takes the flags before the package name, the reverse of PackageManager's order;
     * NameNotFoundException passes through to the caller.
     */
    public ApplicationInfo getApplicationInfo(int flags, String packageName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public File getCrashlyticsDir() {
        File file = new File(context.getFilesDir(), ".com.google.firebase.crashlytics");
        // Returns the directory under the app's private files dir and creates it if needed; the
        // result is null only when the directory is absent and mkdirs fails.
        return !file.exists() && !file.mkdirs() ? null : file;
    }

    /**
     * Uses the same flags-first argument order as getApplicationInfo.
     */
    public PackageInfo getPackageInfo(int flags, String packageName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public boolean isCallerInstantApp() {
        // When the caller has this app's own UID, which is also what Binder reports outside any
        // IPC call, the question is asked about this app itself.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return InstantApps.isInstantApp(context);
        }
        // For a foreign caller the package name is looked up from its UID; before Android O, or
        // when the UID has no name, the answer is false.
        if (PlatformVersion.isAtLeastO()) {
            String nameForUid = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (nameForUid != null) {
                return context.getPackageManager().isInstantApp(nameForUid);
            }
        }
        return false;
    }

    /**
     * Takes each meta-data key whose value is the string GlideModule as a class name and passes it
     * to parseModule; nothing is added to the list here, so it comes back empty when no entry
     * matches.
     */
    public ArrayList parseGlideModules() {
        final Context context = this.context;
        ArrayList result = new ArrayList();
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is required for metaData to be filled; NameNotFoundException for the
            // app's own package is rethrown unchecked.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                for (String key : appInfo.metaData.keySet()) {
                    if ("GlideModule".equals(appInfo.metaData.get(key))) {
                        parseModule(key);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Unable to find metadata to parse GlideModules", e);
        }
        return result;
    }

    /**
     * Fills one bookmark slot with a title, a pressed-state background, a click intent and an
     * icon. position becomes the PendingIntent request code, so each slot must pass a different
     * value; extras do not make PendingIntents distinct, and slots sharing a code would open the
     * same bookmark.
     */
    public void bindBookmarkView(RemoteViews mRemoteView,
                                 Bookmark bm, int layout, int image, int text, int position) {
        mRemoteView.setTextViewText(text, StringUtils.formatName(bm.
                getName()));
        mRemoteView.setInt(layout, "setBackgroundResource", SearchNotificationHelper.getDrawableId(context,
                "selector_gray_btn"));
        Intent cn = new Intent(context, ActivityReceiveBrowserLink.class);
        cn.setAction("action_open_main_form");
        cn.putExtra("extra_open_page", 11);
        // Page 11 plus the Bookmark object itself, so the receiving activity knows which bookmark
        // was tapped.
        cn.putExtra("extra_notification_bookmark_num", bm);
        cn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, position,
                cn, IntentHelper.getShortcutPendingIntentFlags());
        mRemoteView.setOnClickPendingIntent(layout, pi);
        // Drops the last four characters to get a drawable name, e.g. google.png becomes google;
        // an icon string shorter than four characters makes substring throw.
        String icon = bm.getIcon().substring(0,
                bm.getIcon().length() - 4);
        if (!bm.isUserBookmark()) {
            // Built-in bookmarks use a packaged drawable found by that name; getIdentifier gives 0
            // when nothing matches.
            int rId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
            mRemoteView.setImageViewResource(image, rId);
            return;
        } else {
            // A user bookmark with the default icon name skips the cache and shows the packaged
            // default favicon.
            if (!bm.getIcon().equals("default_favicon.png")) {
                String icons = bm.getIcon();
                DiskCache dc = FaviconLoader.getInstance(context).diskCache;
                // The cached file is named after the decimal hashCode of the full icon string,
                // which may be negative, so only a file saved under that same name is found.
                String filename = String.valueOf(icons.hashCode());
                File f = new File((File) dc.cacheDir, filename);
                Bitmap bit = FaviconLoader.decodeFile(f);
                // A null bitmap, or one under 2 px tall, falls back to the default favicon.
                if (bit == null || bit.getHeight() < 2) {
                    mRemoteView.setImageViewResource(image, R.drawable.default_favicon);
                } else {
                    // Only icons whose name contains favicon. are rounded; if rounding throws, the
                    // raw bitmap is shown instead.
                    if (icons.contains("favicon.")) {
                        try {
                            mRemoteView.setImageViewBitmap(image, FaviconLoader.getInstance(context).makeRoundIcon(bit));
                        } catch (Exception e) {
                            mRemoteView.setImageViewBitmap(image, bit);
                        }
                    } else {
                        mRemoteView.setImageViewBitmap(image, bit);
                    }
                }
            } else {
                mRemoteView.setImageViewResource(image, R.drawable.default_favicon);
            }
        }
    }

    /**
     * Posts or refreshes the ongoing bookmark notification when pref_show_notification_bookmark is
     * on (default true). With no visible bookmarks nothing is posted, and an earlier notification
     * is left in place.
     */
    public void showBookmarkNotification() {
        final Context context = this.context;
        NotificationManager mNm;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("pref_show_notification_bookmark", true)) {
            ArrayList list = new ArrayList();
            list.addAll(BookmarkManager.getInstance(context).getVisibleBookmarks(context));
            // The sort order decides which bookmarks reach the four slots.
            Collections.sort(list, Bookmark.FavBookmarkComparator);
            if (list.size() > 0) {
                String myBlogChannel = "id_bookmark";
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, myBlogChannel);
                SearchNotificationHelper.createChannel(context,
                        myBlogChannel, context.getString(R.string.NotificationBookark));
                int q = list.size();
                // The layout has four slots: with seven bookmarks only the first four after
                // sorting appear, and with two the loop binds only slots 0 and 1.
                if (q > 4) q = 4;
                RemoteViews mRemoteView = new RemoteViews(context.getPackageName(), R.layout.notification_bookmarks);
                mRemoteView.setInt(R.id.NotifLayoutPref, "setBackgroundResource", SearchNotificationHelper.getDrawableId(context,
                        "selector_gray_btn"));
                mRemoteView.setImageViewResource(R.id.ivPref, SearchNotificationHelper.getDrawableId(context,
                        "menu_button_notif"));
                for (int i = 0; i < q; i++) {
                    Bookmark bm = (Bookmark) list.get(i);
                    switch (i) {
                        case 0:
                            bindBookmarkView(mRemoteView, bm, R.id.NotifLayoutFirst,
                                    R.id.NotifIvFirst, R.id.NotifTvFirst, 0);
                            break;
                        case 1:
                            bindBookmarkView(mRemoteView, bm, R.id.NotifLayoutSecond,
                                    R.id.NotifIvSecond, R.id.NotifTvSecond, 1);
                            break;
                        case 2:
                            bindBookmarkView(mRemoteView, bm, R.id.NotifLayoutThird,
                                    R.id.NotifIvThird, R.id.NotifTvThird, 2);
                            break;
                        case 3:
                            bindBookmarkView(mRemoteView, bm, R.id.NotifLayoutFourth,
                                    R.id.NotifIvFourth, R.id.NotifTvFourth, 3);
                            break;
                    }
                }
                Intent cn = new Intent(context, ActivityReceiveBrowserLink.class);
                cn.setAction("action_open_main_form");
                cn.putExtra("extra_open_page", 10);
                cn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 100 lies outside the slot codes 0 to 3, so the menu button's intent
                // stays separate from the bookmark intents.
                PendingIntent pi = PendingIntent.getActivity(context, 100,
                        cn, IntentHelper.getShortcutPendingIntentFlags());
                mRemoteView.setOnClickPendingIntent(R.id.NotifLayoutPref, pi);
                mBuilder.setContent(mRemoteView);
                // Below API 21 only the small icon is set; from Android O on, a different small
                // icon and priority are chosen.
                if (Build.VERSION.SDK_INT >= 21) {
                    mBuilder.setVisibility(-1);
                    boolean isNew = Build.VERSION.SDK_INT
                            >= Build.VERSION_CODES.O;
                    if (isNew) {
                        mBuilder.setPriority(4);
                        mBuilder.setSmallIcon(R.drawable.ic_bookmark_outline_white_36dp);
                    } else {
                        mBuilder.setPriority(-2);
                        mBuilder.setSmallIcon(R.drawable.status_icon_panel);
                    }
                } else {
                    mBuilder.setSmallIcon(R.drawable.status_icon_panel);
                }
                mNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notif = mBuilder.build();
                // Assigning the flag replaces every flag the builder set and keeps the
                // notification from being swiped away.
                notif.flags = Notification.FLAG_ONGOING_EVENT;
                // The fixed id makes each call replace the previous bookmark notification instead
                // of adding another one.
                mNm.notify(516, notif);
            }
        }
    }

    /**
     * Any mode other than 1 rejects a null context through Preconditions, while mode 1 stores it
     * unchecked; unlike getInstance, this constructor leaves the shared instance alone.
     */
    public AppHelper(Context context, int mode) {
        if (mode != 1) {
            Preconditions.checkNotNull(context);
            this.context = context;
            return;
        }
        this.context = context;
    }
}
