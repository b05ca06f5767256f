package app.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.p_2;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.g2_2;
import androidx.appcompat.widget.i1_2;
import androidx.appcompat.widget.n1_2;
import androidx.appcompat.widget.t0_2;
import androidx.appcompat.widget.y_2;

import app.adapters.SharedAdapter;
import app.anim.ViewAnimator;
import app.api.RequestBase;
import app.callbacks.TaskContinuation;
import app.content.DrawableUtils;
import app.data.DeviceStatus;
import app.data.TaskAwaiter;
import app.delegate.MenuBuilder;
import app.delegate.MenuPopupHelper;
import app.dispatch.DatabaseImpl;
import app.dispatch.EntityWriter;
import app.dispatch.SqliteQuery;
import app.executors.ResultExecutor;
import app.firebase.FirebaseApp;
import app.graphics.ColorUtils;
import app.heartbeat.DefaultHeartBeatController;
import app.heartbeat.HeartBeatController;
import app.heartbeat.HeartBeatResult;
import app.inject.Provider;
import app.installations.InstallationTokenResult;
import app.installations.Installations;
import app.installations.InstallationsClient;
import app.location.RequestPolicy;
import app.media.LegacyMediaController;
import app.menu.MenuInflater;
import app.metadata.PackageInfoHelper;
import app.platform.UserAgentPublisher;
import app.remote.PrefsHandle;
import app.remote.ResultCallback;
import app.requests.RequestProcessor;
import app.requests.ResultConfig;
import app.requests.ResultStrategy;
import app.requests.ResultTransport;
import app.resources.ResourceCompat;
import app.rpc.RpcClient;
import app.sqlite.SqliteStatement;
import app.tasks.TaskHandle;
import app.tasks.TaskSource;
import app.transport.EncodedPayload;
import app.transport.EventRecord;

import com.google.android.gms.internal.location.zzba;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import okio.w_2;

import fenromex.msearch.R;

/**
 * Holds six untyped slots whose meaning depends on the constructor that filled them. Each method
 * casts the slots to the types it expects, so a method may only be called on an instance built for
 * it; any other instance fails with a ClassCastException or a NullPointerException.
 */
public final class ModelBuilder implements ResultCallback {
    public Object primary;
    public Object secondary;
    public Object tertiary;
    public Object quaternary;
    public Object quinary;
    public Object senary;

    public ModelBuilder(final Object primary, final Object secondary, final Object tertiary, final Object quaternary, final Object quinary, final Object senary) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
        this.quinary = quinary;
        this.senary = senary;
    }

    /**
     * Linear scan. An empty array gives false, and a null array throws.
     */
    public static boolean contains(final int[] array, final int n) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == n) {
                return true;
            }
        }
        return false;
    }

    /**
     * ColorStateList matches state sets in array order and uses the first match, so the order of
     * the four pairs decides which color wins. The pairs at indexes 1 and 2 get the same
     * composited color, and the last pair gets the base color n unchanged.
     */
    public static ColorStateList createColorStateList(final Context context, final int n) {
        final int[][] array = new int[4][];
        final int[] array2 = new int[4];
        final int resolveThemeColor = g2_2.c(context, R.attr.colorControlHighlight);
        final int resolveNormalColor = g2_2.b(context, R.attr.colorButtonNormal);
        array[0] = g2_2.b;
        array2[0] = resolveNormalColor;
        array[1] = g2_2.d;
        array2[1] = ColorUtils.compositeColors(resolveThemeColor, n);
        array[2] = g2_2.c;
        array2[2] = ColorUtils.compositeColors(resolveThemeColor, n);
        array[3] = g2_2.f;
        array2[3] = n;
        return new ColorStateList(array, array2);
    }

    /**
     * Builds the three layers a rating bar looks up by id. n is a dimension resource, so a 48px
     * dimension yields 48×48 star bitmaps.
     */
    public static LayerDrawable createRatingDrawable(final n1_2 drawableProvider, final Context context, final int n) {
        final int dimensionPixelSize = context.getResources().getDimensionPixelSize(n);
        final Drawable loadDrawable = drawableProvider.f(context, R.drawable.abc_star_black_48dp);
        final Drawable loadDrawable2 = drawableProvider.f(context, R.drawable.abc_star_half_black_48dp);
        BitmapDrawable bitmapDrawable;
        // A drawable is reused only when it is already a bitmap at exactly the requested square
        // size; anything else is rasterized into a new ARGB_8888 bitmap of that size.
        if (loadDrawable instanceof BitmapDrawable && loadDrawable.getIntrinsicWidth() == dimensionPixelSize && loadDrawable.getIntrinsicHeight() == dimensionPixelSize) {
            bitmapDrawable = (BitmapDrawable) loadDrawable;
        }
        else {
            final Bitmap bitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            loadDrawable.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            loadDrawable.draw(canvas);
            bitmapDrawable = new BitmapDrawable(bitmap);
        }
        // The progress layer shares the full-star bitmap but tiles it horizontally, so the stars
        // repeat across the bar's width; the background layer is not tiled.
        final BitmapDrawable bitmapDrawable2 = new BitmapDrawable(bitmapDrawable.getBitmap());
        bitmapDrawable2.setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable bitmapDrawable3;
        if (loadDrawable2 instanceof BitmapDrawable && loadDrawable2.getIntrinsicWidth() == dimensionPixelSize && loadDrawable2.getIntrinsicHeight() == dimensionPixelSize) {
            bitmapDrawable3 = (BitmapDrawable) loadDrawable2;
        }
        else {
            final Bitmap bitmap2 = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            final Canvas canvas2 = new Canvas(bitmap2);
            loadDrawable2.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            loadDrawable2.draw(canvas2);
            bitmapDrawable3 = new BitmapDrawable(bitmap2);
        }
        // The layer order matches the ids set below: 0 is the background, 1 the secondary progress
        // (half star), 2 the progress.
        final LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { bitmapDrawable, bitmapDrawable3, bitmapDrawable2 });
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        return layerDrawable;
    }

    public static void applyTint(final Drawable drawable, final int n, final PorterDuff.Mode porterDuffMode) {
        Drawable drawable2 = drawable;
        // mutate() runs before the filter is set when t0_2.a holds, so the filter does not spread
        // to other drawables that share the same constant state.
        if (t0_2.a(drawable)) {
            drawable2 = drawable.mutate();
        }
        PorterDuff.Mode defaultMode = porterDuffMode;
        // A null mode falls back to y_2.b.
        if (porterDuffMode == null) {
            defaultMode = y_2.b;
        }
        drawable2.setColorFilter(y_2.c(n, defaultMode));
    }

    /**
     * autoMetadata must already be set, or getAutoMetadata throws IllegalStateException.
     */
    public final void putMetadata(final String key, final String value) {
        this.getAutoMetadata().put(key, value);
    }

    /**
     * Reports every missing field at once rather than only the first. With tertiary and quinary
     * unset, the message is "Missing required properties: proximityOn ramUsed". primary is not
     * checked and may be null.
     */
    public final DeviceStatus buildDeviceStatus() {
        String string = (this.secondary == null) ? " batteryVelocity" : "";
        if (this.tertiary == null) {
            string = string.concat(" proximityOn");
        }
        if (this.quaternary == null) {
            string = android.support.v4.media.d_2.l(string, " orientation");
        }
        if (this.quinary == null) {
            string = android.support.v4.media.d_2.l(string, " ramUsed");
        }
        if (this.senary == null) {
            string = android.support.v4.media.d_2.l(string, " diskUsed");
        }
        if (string.isEmpty()) {
            return new DeviceStatus((Double) this.primary, (Integer) this.secondary, (Boolean) this.tertiary, (Integer) this.quaternary, (Long) this.quinary, (Long) this.senary);
        }
        throw new IllegalStateException("Missing required properties:" + string);
    }

    /**
     * secondary is optional and not checked; the other five slots are required. With only
     * eventMillis missing, the message is "Missing required properties: eventMillis".
     */
    public final EventRecord buildEvent() {
        String string = (this.primary == null) ? " transportName" : "";
        if (this.tertiary == null) {
            string = string.concat(" encodedPayload");
        }
        if (this.quaternary == null) {
            string = android.support.v4.media.d_2.l(string, " eventMillis");
        }
        if (this.quinary == null) {
            string = android.support.v4.media.d_2.l(string, " uptimeMillis");
        }
        if (this.senary == null) {
            string = android.support.v4.media.d_2.l(string, " autoMetadata");
        }
        if (string.isEmpty()) {
            return new EventRecord((String) this.primary, (Integer) this.secondary, (EncodedPayload) this.tertiary, (Long) this.quaternary, (Long) this.quinary, (Map) this.senary);
        }
        throw new IllegalStateException("Missing required properties:" + string);
    }

    /**
     * One statement is acquired and reused for every element. An empty list commits an empty
     * transaction.
     */
    public final void insertAll(final List list) {
        ((DatabaseImpl) this.primary).assertOpen();
        ((DatabaseImpl) this.primary).beginTransaction();
        try {
            final EntityWriter writer = (EntityWriter) this.tertiary;
            final SqliteStatement statement = writer.acquireStatement();
            try {
                final Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    writer.bind(statement, iterator.next());
                    statement.executeInsert();
                }
            }
            finally {
                // Released even when bind or executeInsert throws, so a failed batch does not hold
                // the statement.
                writer.releaseStatement(statement);
            }
            ((DatabaseImpl) this.primary).setTransactionSuccessful();
        }
        finally {
            ((DatabaseImpl) this.primary).endTransaction();
        }
    }

    public final TaskHandle attachExecutor(final TaskHandle taskHandle) {
        // Runnable::run acts as a direct executor: the continuation runs on whichever thread
        // completes the task, with no thread hop.
        return taskHandle.continueWith(Runnable::run, new TaskContinuation(this, 14));
    }

    public final HistoryItem queryHistory(final String s, final String s2) {
        // Both arguments are LIKE patterns, so any % or _ in s or s2 acts as a wildcard. Only the
        // first matching row is read.
        final SqliteQuery acquire = SqliteQuery.acquire(2, "SELECT * FROM History WHERE url LIKE ? AND title LIKE ? LIMIT 1");
        acquire.bindString(1, s);
        acquire.bindString(2, s2);
        ((DatabaseImpl) this.primary).assertOpen();
        final Cursor query = w_2.A((DatabaseImpl) this.primary, acquire);
        HistoryItem item;
        try {
            final int columnIndex = ViewAnimator.columnIndex(query, "url");
            final int columnIndex2 = ViewAnimator.columnIndex(query, "title");
            final int columnIndex3 = ViewAnimator.columnIndex(query, "favUrl");
            final int columnIndex4 = ViewAnimator.columnIndex(query, "timestamp");
            final int columnIndex5 = ViewAnimator.columnIndex(query, "engine");
            final int columnIndex6 = ViewAnimator.columnIndex(query, "search");
            final int columnIndex7 = ViewAnimator.columnIndex(query, "referrer_url");
            // An empty result gives null rather than an exception.
            if (query.moveToFirst()) {
                item = new HistoryItem(query.getString(columnIndex), query.getString(columnIndex2), query.getString(columnIndex3), query.getLong(columnIndex4), query.getString(columnIndex5), query.getString(columnIndex6), query.getString(columnIndex7));
            }
            else {
                item = null;
            }
        }
        finally {
            // The cursor is closed and the query released on every path, including a failed column
            // lookup.
            query.close();
            acquire.release();
        }
        return item;
    }

    public final void finish() {
        ((p_2) this.senary).a.a();
        ((BroadcastReceiver.PendingResult) this.quinary).finish();
    }

    /**
     * Wraps the four config slots in a new processor for this result and registers the request
     * with the client.
     */
    @Override
    public final void dispatchResult(final RequestBase requestBase, final Object o) {
        final ResultConfig config = (ResultConfig) this.primary;
        final ResultExecutor executor = (ResultExecutor) this.secondary;
        final ResultStrategy strategy = (ResultStrategy) this.tertiary;
        final RequestProcessor processor = (RequestProcessor) this.quaternary;
        final zzba request = (zzba) this.quinary;
        final PrefsHandle handle = (PrefsHandle) this.senary;
        final RequestPolicy client = (RequestPolicy) requestBase;
        final TaskSource source = (TaskSource) o;
        final ResultTransport transport = new ResultTransport(source, new RequestProcessor(config, executor, strategy, processor));
        // The key is copied onto the request before registration, so the registry never holds the
        // request without it.
        request.j = config.key;
        // Registration holds the registry's monitor, so other code that locks the same object sees
        // it either whole or not at all.
        synchronized (client.registry) {
            client.registry.register(request, handle, transport);
        }
    }

    /**
     * Throws instead of returning null, so callers never need a null check on the map.
     */
    public final Map getAutoMetadata() {
        final Map map = (Map) this.senary;
        if (map != null) {
            return map;
        }
        throw new IllegalStateException("Property \"autoMetadata\" has not been set");
    }

    /**
     * Checks run in order and the first match returns, so the named drawables take priority over
     * the table lookups below. Returns null when the drawable gets no tint.
     */
    public final ColorStateList getTintList(final Context context, final int n) {
        if (n == R.drawable.abc_edit_text_material) {
            return ResourceCompat.getColorStateList(context, R.color.abc_tint_edittext);
        }
        if (n == R.drawable.abc_switch_track_mtrl_alpha) {
            return ResourceCompat.getColorStateList(context, R.color.abc_tint_switch_track);
        }
        // When the normal-thumb attribute is stateful, its own colors supply the first and last
        // states; otherwise each color is resolved from the theme separately.
        if (n == R.drawable.abc_switch_thumb_material) {
            final int[] array = new int[3];
            final int[][] array2 = new int[3][];
            final ColorStateList resolveColorStateList = g2_2.d(context, R.attr.colorSwitchThumbNormal);
            if (resolveColorStateList != null && resolveColorStateList.isStateful()) {
                array2[0] = g2_2.b;
                array[0] = resolveColorStateList.getColorForState(array2[0], 0);
                array2[1] = g2_2.e;
                array[1] = g2_2.c(context, R.attr.colorControlActivated);
                array2[2] = g2_2.f;
                array[2] = resolveColorStateList.getDefaultColor();
            }
            else {
                array2[0] = g2_2.b;
                array[0] = g2_2.b(context, R.attr.colorSwitchThumbNormal);
                array2[1] = g2_2.e;
                array[1] = g2_2.c(context, R.attr.colorControlActivated);
                array2[2] = g2_2.f;
                array[2] = g2_2.c(context, R.attr.colorSwitchThumbNormal);
            }
            return new ColorStateList(array2, array);
        }
        if (n == R.drawable.abc_btn_default_mtrl_shape) {
            return createColorStateList(context, g2_2.c(context, R.attr.colorButtonNormal));
        }
        if (n == R.drawable.abc_btn_borderless_material) {
            // Base color 0 is fully transparent in ARGB, so only the composited highlight states
            // show color.
            return createColorStateList(context, 0);
        }
        if (n == R.drawable.abc_btn_colored_material) {
            return createColorStateList(context, g2_2.c(context, R.attr.colorAccent));
        }
        if (n == R.drawable.abc_spinner_mtrl_am_alpha || n == R.drawable.abc_spinner_textfield_background_material) {
            return ResourceCompat.getColorStateList(context, R.color.abc_tint_spinner);
        }
        // The table lookups need the arrays filled by the int constructor with a kind other than 4
        // or 6; on any other instance contains is handed null and throws.
        if (contains((int[]) this.secondary, n)) {
            return g2_2.d(context, R.attr.colorControlNormal);
        }
        if (contains((int[]) this.quinary, n)) {
            return ResourceCompat.getColorStateList(context, R.color.abc_tint_default);
        }
        if (contains((int[]) this.senary, n)) {
            return ResourceCompat.getColorStateList(context, R.color.abc_tint_btn_checkable);
        }
        if (n == R.drawable.abc_seekbar_thumb_material) {
            return ResourceCompat.getColorStateList(context, R.color.abc_tint_seek_thumb);
        }
        return null;
    }

    public final void inflateMenu(final int n) {
        new MenuInflater((Context) this.primary).inflate(n, (MenuBuilder) this.secondary);
    }

    public final void handleHistoryItem(final HistoryItem item) {
        ((DatabaseImpl) this.primary).assertOpen();
        ((DatabaseImpl) this.primary).beginTransaction();
        try {
            ((EntityWriter) this.secondary).handle(item);
            ((DatabaseImpl) this.primary).setTransactionSuccessful();
        }
        finally {
            ((DatabaseImpl) this.primary).endTransaction();
        }
    }

    /**
     * Only RemoteException is caught. The IllegalArgumentExceptions for a null token or key event
     * propagate, and finish() is then not reached.
     */
    public final void dispatchMediaButtonEvent() {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            final Context context = (Context) this.tertiary;
            final MediaSessionCompat$Token token = ((p_2) this.senary).a.d();
            new HashSet<>();
            if (token == null) {
                throw new IllegalArgumentException("sessionToken must not be null");
            }
            final int sdk = Build.VERSION.SDK_INT;
            // Picks the media controller implementation matching the platform level
            final android.support.v4.media.session.e_2 controller = sdk >= 24 ? new android.support.v4.media.session.i_2(context, token)
                    : sdk >= 23 ? new android.support.v4.media.session.h_2(context, token)
                    : sdk >= 21 ? new android.support.v4.media.session.g_2(context, token) : new LegacyMediaController(token);
            // The key event is read from the standard Intent.EXTRA_KEY_EVENT extra of the received
            // intent.
            final KeyEvent keyEvent = (KeyEvent) ((Intent) this.quaternary).getParcelableExtra("android.intent.extra.KEY_EVENT");
            if (keyEvent == null) {
                throw new IllegalArgumentException("KeyEvent may not be null");
            }
            controller.g(keyEvent);
        }
        catch (RemoteException ex) {
            Log.e("MediaButtonReceiver", "Failed to create a media controller", ex);
        }
        this.finish();
    }

    /**
     * Rejects null when set, so buildEvent can rely on tertiary once this has succeeded.
     */
    public final void setEncodedPayload(final EncodedPayload payload) {
        if (payload == null) {
            throw new NullPointerException("Null encodedPayload");
        }
        this.tertiary = payload;
    }

    /**
     * Must run after primary holds the ViewGroup, since the context comes from it.
     */
    public final void initSwitchDrawables() {
        final Context context = ((ViewGroup) this.primary).getContext();
        try {
            Drawable drawable = ResourceCompat.getDrawable(context, R.drawable.afs_md2_track);
            final int sdk = Build.VERSION.SDK_INT;
            // The extra wrapping and tinting happen only on API 21, and only for a
            // GradientDrawable track.
            if (sdk < 22 && sdk >= 21 && drawable instanceof GradientDrawable) {
                drawable = w_2.K(drawable);
                final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(new int[] { R.attr.colorControlNormal });
                ColorStateList tintList;
                try {
                    // A non-zero resource id means the attribute points at a color resource, which
                    // may be a state list, so it is loaded through ResourceCompat; otherwise the
                    // inline value is read.
                    final int resourceId = obtainStyledAttributes.getResourceId(0, 0);
                    if (resourceId != 0) {
                        tintList = ResourceCompat.getColorStateList(context, resourceId);
                    }
                    else {
                        tintList = obtainStyledAttributes.getColorStateList(0);
                    }
                }
                finally {
                    // Recycled in finally so the styled attributes are returned even when the
                    // color lookup throws.
                    obtainStyledAttributes.recycle();
                }
                drawable.setTintList(tintList);
            }
            this.quaternary = drawable;
        }
        catch (Exception ex) {
            // Any failure in the tinted path falls back to the plain track drawable.
            this.quaternary = DrawableUtils.getDrawable(context, R.drawable.afs_md2_track);
        }
        // The thumb is loaded on every path, including after the fallback.
        this.quinary = DrawableUtils.getDrawable(context, R.drawable.afs_md2_thumb);
    }

    /**
     * If the popup cannot be shown on its own, it is shown at offset 0,0 against the anchor. With
     * no anchor it throws.
     */
    public final void show() {
        final MenuPopupHelper helper = (MenuPopupHelper) this.quaternary;
        boolean shown;
        if (!helper.tryShow()) {
            final View anchor = helper.anchorView;
            shown = false;
            if (anchor != null) {
                helper.showPopup(0, 0, false, false);
                shown = true;
            }
        }
        else {
            shown = true;
        }
        if (!shown) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
    }

    /**
     * Fills the request bundle in place and sends it; the returned task completes with the RPC
     * result.
     */
    public final TaskHandle buildPushParams(final String s, final String s2, final String s3, final Bundle bundle) {
        bundle.putString("scope", s3);
        bundle.putString("sender", s2);
        // sender and subtype both carry s2.
        bundle.putString("subtype", s2);
        bundle.putString("appid", s);
        final FirebaseApp app = (FirebaseApp) this.primary;
        app.checkNotDeleted();
        bundle.putString("gmp_app_id", app.options.applicationId);
        final PackageInfoHelper secondary = (PackageInfoHelper) this.secondary;
        int appVersion;
        // Lookup and cache are done under the helper's lock so concurrent callers see one cached
        // value. 0 means not looked up yet; if the package is not found the value stays 0, "gmsv"
        // is sent as "0" and the lookup is retried on the next call.
        synchronized (secondary) {
            if (secondary.appVersion == 0) {
                final PackageInfo packageInfo = secondary.getPackageInfo("com.google.android.gms");
                if (packageInfo != null) {
                    secondary.appVersion = packageInfo.versionCode;
                }
            }
            appVersion = secondary.appVersion;
        }
        bundle.putString("gmsv", Integer.toString(appVersion));
        bundle.putString("osv", Integer.toString(Build.VERSION.SDK_INT));
        bundle.putString("app_ver", ((PackageInfoHelper) this.secondary).getAppVersion());
        bundle.putString("app_ver_name", ((PackageInfoHelper) this.secondary).getAppVersionName());
        final FirebaseApp app2 = (FirebaseApp) this.primary;
        app2.checkNotDeleted();
        final String appName = app2.name;
        String nameHash = "[HASH-ERROR]";
        try {
            // SHA-1 gives 20 bytes. Flags 11 are URL_SAFE | NO_WRAP | NO_PADDING (8 + 2 + 1), so
            // the hash is 27 URL-safe characters with no line breaks or padding.
            nameHash = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(appName.getBytes()), 11);
        }
        catch (NoSuchAlgorithmException ex) {
            // The placeholder hash is sent instead
        }
        bundle.putString("firebase-app-name-hash", nameHash);
        try {
            // This waits for the installations token. On failure or interruption the header is
            // left out and the request is still sent; an empty token is also left out.
            final String authToken = ((InstallationTokenResult) TaskAwaiter.await(((InstallationsClient) (Installations) this.senary).getAuthTokenTask())).authToken;
            if (!TextUtils.isEmpty(authToken)) {
                bundle.putString("Goog-Firebase-Installations-Auth", authToken);
            }
        }
        catch (ExecutionException ex) {
            Log.e("FirebaseMessaging", "Failed to get FIS auth token", ex);
        }
        catch (InterruptedException ex2) {
            Log.e("FirebaseMessaging", "Failed to get FIS auth token", ex2);
        }
        bundle.putString("cliv", "fcm-22.0.0");
        final HeartBeatController heartBeatController = (HeartBeatController) ((Provider) this.quinary).get();
        final UserAgentPublisher userAgentPublisher = (UserAgentPublisher) ((Provider) this.quaternary).get();
        // Both heartbeat headers are added only when both providers yield an object and a
        // heartbeat is due.
        if (heartBeatController != null && userAgentPublisher != null) {
            final HeartBeatResult checkHeartBeat = ((DefaultHeartBeatController) heartBeatController).checkHeartBeat("fire-iid");
            if (checkHeartBeat != HeartBeatResult.NONE) {
                bundle.putString("Firebase-Client-Log-Type", Integer.toString(checkHeartBeat.getCode()));
                bundle.putString("Firebase-Client", userAgentPublisher.getUserAgent());
            }
        }
        return ((RpcClient) this.tertiary).send(bundle);
    }

    /**
     * Slot layout for the history database methods: primary the database, secondary and tertiary
     * the adapters, the rest three statements.
     */
    public ModelBuilder(final DatabaseImpl database) {
        this.primary = database;
        this.secondary = new SharedAdapter(this, database, 7);
        this.tertiary = new HistoryInsertAdapter(this, database, 0);
        this.quaternary = new HistoryStatement(database, 0);
        this.quinary = new HistoryStatement(database, 1);
        this.senary = new HistoryStatement(database, 2);
    }

    /**
     * primary is assigned first because initSwitchDrawables reads the context from it.
     */
    public ModelBuilder(final ViewGroup view) {
        this.primary = view;
        this.initSwitchDrawables();
    }

    public ModelBuilder(final int kind) {
        // Kinds 4 and 6 leave every slot empty; the others hold the drawable tables used for tinting
        if (kind != 4 && kind != 6) {
            this.primary = new int[] { R.drawable.abc_textfield_search_default_mtrl_alpha,
                    R.drawable.abc_textfield_default_mtrl_alpha, R.drawable.abc_ab_share_pack_mtrl_alpha };
            this.secondary = new int[] { R.drawable.abc_ic_commit_search_api_mtrl_alpha, R.drawable.abc_seekbar_tick_mark_material,
                    R.drawable.abc_ic_menu_share_mtrl_alpha, R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
                    R.drawable.abc_ic_menu_cut_mtrl_alpha, R.drawable.abc_ic_menu_selectall_mtrl_alpha,
                    R.drawable.abc_ic_menu_paste_mtrl_am_alpha };
            this.tertiary = new int[] { R.drawable.abc_textfield_activated_mtrl_alpha,
                    R.drawable.abc_textfield_search_activated_mtrl_alpha,
                    R.drawable.abc_cab_background_top_mtrl_alpha, R.drawable.abc_text_cursor_material,
                    R.drawable.abc_text_select_handle_left_mtrl, R.drawable.abc_text_select_handle_middle_mtrl,
                    R.drawable.abc_text_select_handle_right_mtrl };
            this.quaternary = new int[] { R.drawable.abc_popup_background_mtrl_mult, R.drawable.abc_cab_background_internal_bg,
                    R.drawable.abc_menu_hardkey_panel_mtrl_mult };
            this.quinary = new int[] { R.drawable.abc_tab_indicator_material, R.drawable.abc_textfield_search_material };
            this.senary = new int[] { R.drawable.abc_btn_check_material, R.drawable.abc_btn_radio_material,
                    R.drawable.abc_btn_check_material_anim, R.drawable.abc_btn_radio_material_anim };
        }
    }

    /**
     * The menu is created before the popup helper, which takes it as its menu.
     */
    public ModelBuilder(final Context context, final View view) {
        this.primary = context;
        this.tertiary = view;
        final MenuBuilder menu = new MenuBuilder(context);
        this.secondary = menu;
        menu.setCallback(new androidx.appcompat.widget.q_2(this, 2));
        final MenuPopupHelper helper = new MenuPopupHelper(R.attr.popupMenuStyle, 0, context, view, (MenuBuilder) this.secondary, false);
        this.quaternary = helper;
        helper.gravity = 0;
        helper.presenterCallback = new i1_2(this);
    }

    /**
     * primary is created only on API 21 and above and stays null below that.
     */
    public ModelBuilder(final Context context, final Intent intent, final BroadcastReceiver.PendingResult pendingResult) {
        if (Build.VERSION.SDK_INT >= 21) {
            final android.support.v4.media.b_2 stub = new android.support.v4.media.b_2(this);
            this.primary = new android.support.v4.media.q_2(stub);
        }
        else {
            this.primary = null;
        }
        this.tertiary = context;
        this.quaternary = intent;
        this.quinary = pendingResult;
    }
}
