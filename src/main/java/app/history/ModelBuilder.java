/*
 * Holds six untyped slots whose contents depend on the constructor used. The database constructor
 * fills them with History table adapters and statements for transactional inserts, deletes and
 * lookups. The ViewGroup constructor loads switch track and thumb drawables, the int constructor
 * stores tables of drawable ids, and the Context/View constructor wraps a PopupMenu. Each instance
 * method casts the slot it reads to the type its matching constructor stored, so calling a method
 * on an instance built another way fails with ClassCastException. Static helpers build a star
 * rating LayerDrawable, apply a tint filter and search an int array.
 */
package app.history;

import android.content.Context;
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
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.android.datatransport.runtime.EncodedPayload;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import fenromex.msearch.R;

public final class ModelBuilder {
    /**
     * Untyped slots: which object each holds is decided only by the constructor, and methods cast
     * them on every access.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;
    public Object quaternary;
    public Object quinary;
    public Object senary;

    /**
     * Stores the six values as given, with no checks or casts.
     */
    public ModelBuilder(final Object primary, final Object secondary, final Object tertiary, final Object quaternary, final Object quinary, final Object senary) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
        this.quinary = quinary;
        this.senary = senary;
    }

    /**
     * Linear scan that stops at the first match; contains({3, 5}, 5) returns true, and an empty
     * array always returns false.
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
     * n is a dimension resource id whose pixel size becomes both width and height of each star. A
     * star is reused when it is already a BitmapDrawable of exactly that size; otherwise it is
     * drawn onto a new size by size ARGB_8888 bitmap. With size 48, a vector star is rasterized
     * onto a 48 by 48 bitmap.
     */
    public static LayerDrawable createRatingDrawable(final ResourceManagerInternal drawableProvider, final Context context, final int n) {
        final int dimensionPixelSize = context.getResources().getDimensionPixelSize(n);
        final Drawable loadDrawable = drawableProvider.getDrawable(context, R.drawable.abc_star_black_48dp);
        final Drawable loadDrawable2 = drawableProvider.getDrawable(context, R.drawable.abc_star_half_black_48dp);
        BitmapDrawable bitmapDrawable;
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
        // A second drawable over the full-star bitmap, set to repeat along X, so the progress
        // layer repeats the star across its width instead of stretching one star.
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
        // Layer indices fix the roles below: 0 is the full star as background, 1 the half star as
        // secondary progress, and 2 the tiling full star as progress.
        final LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { bitmapDrawable, bitmapDrawable3, bitmapDrawable2 });
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        return layerDrawable;
    }

    public static void applyTint(final Drawable drawable, final int n, final PorterDuff.Mode porterDuffMode) {
        Drawable drawable2 = drawable;
        // mutate() runs before the filter is set when the drawable can be mutated safely, so the filter does not spread
        // to other drawables that share the same constant state.
        if (DrawableUtils.canSafelyMutateDrawable(drawable)) {
            drawable2 = drawable.mutate();
        }
        PorterDuff.Mode defaultMode = porterDuffMode;
        // A null mode falls back to the default SRC_IN.
        if (porterDuffMode == null) {
            defaultMode = PorterDuff.Mode.SRC_IN;
        }
        // n is the color handed to the filter, combined with the chosen mode.
        drawable2.setColorFilter(AppCompatDrawableManager.getPorterDuffColorFilter(n, defaultMode));
    }

    /**
     * Throws IllegalStateException through getAutoMetadata() when senary is null.
     */
    public final void putMetadata(final String key, final String value) {
        this.getAutoMetadata().put(key, value);
    }

    /**
     * Needs the database constructor. One insert statement is acquired and reused, bound and
     * executed once per item. The transaction is marked successful only after every item is
     * inserted, so an exception on any item rolls back the whole batch. An empty list commits an
     * empty transaction.
     */
    public final void insertAll(final List list) {
        ((RoomDatabase) this.primary).assertNotSuspendingTransaction();
        ((RoomDatabase) this.primary).beginTransaction();
        try {
            final HistoryInsertAdapter writer = (HistoryInsertAdapter) this.tertiary;
            final SupportSQLiteStatement statement = writer.acquire();
            try {
                final Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    writer.bind(statement, iterator.next());
                    statement.executeInsert();
                }
            }
            finally {
                // Returns the statement to the adapter before the transaction ends, even when an
                // insert throws.
                writer.release(statement);
            }
            ((RoomDatabase) this.primary).setTransactionSuccessful();
        }
        finally {
            ((RoomDatabase) this.primary).endTransaction();
        }
    }

    /**
     * Inserts a single item through the adapter in tertiary, inside its own transaction.
     */
    public final void insertHistory(final HistoryItem item) {
        ((RoomDatabase) this.primary).assertNotSuspendingTransaction();
        ((RoomDatabase) this.primary).beginTransaction();
        try {
            ((HistoryInsertAdapter) this.tertiary).insert(item);
            ((RoomDatabase) this.primary).setTransactionSuccessful();
        }
        finally {
            ((RoomDatabase) this.primary).endTransaction();
        }
    }

    /**
     * Deletes the rows of the given items (matched on url and title) in one transaction.
     */
    public final void deleteEntities(final List items) {
        ((RoomDatabase) this.primary).assertNotSuspendingTransaction();
        ((RoomDatabase) this.primary).beginTransaction();
        // An exception from handleMultiple skips setTransactionSuccessful, so endTransaction rolls
        // back every change in the batch.
        try {
            ((EntityDeletionOrUpdateAdapter) this.secondary).handleMultiple(items);
            ((RoomDatabase) this.primary).setTransactionSuccessful();
        }
        finally {
            ((RoomDatabase) this.primary).endTransaction();
        }
    }


    /**
     * s is matched against url and s2 against title with LIKE, so % and _ inside the arguments act
     * as wildcards. LIMIT 1 with moveToFirst returns the first matching row, or null when no row
     * matches.
     */
    public final HistoryItem queryHistory(final String s, final String s2) {
        // Reserves a pooled query with two bind slots, filled as 1 for url and 2 for title.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM History WHERE url LIKE ? AND title LIKE ? LIMIT 1", 2);
        acquire.bindString(1, s);
        acquire.bindString(2, s2);
        ((RoomDatabase) this.primary).assertNotSuspendingTransaction();
        final Cursor query = DBUtil.query((RoomDatabase) this.primary, acquire, false, null);
        HistoryItem item;
        try {
            final int columnIndex = CursorUtil.getColumnIndexOrThrow(query, "url");
            final int columnIndex2 = CursorUtil.getColumnIndexOrThrow(query, "title");
            final int columnIndex3 = CursorUtil.getColumnIndexOrThrow(query, "favUrl");
            final int columnIndex4 = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
            final int columnIndex5 = CursorUtil.getColumnIndexOrThrow(query, "engine");
            final int columnIndex6 = CursorUtil.getColumnIndexOrThrow(query, "search");
            final int columnIndex7 = CursorUtil.getColumnIndexOrThrow(query, "referrer_url");
            if (query.moveToFirst()) {
                item = new HistoryItem(query.getString(columnIndex), query.getString(columnIndex2), query.getString(columnIndex3), query.getLong(columnIndex4), query.getString(columnIndex5), query.getString(columnIndex6), query.getString(columnIndex7));
            }
            else {
                item = null;
            }
        }
        finally {
            query.close();
            // The cursor is closed first, then the query is returned to the pool; both happen even
            // if reading a column throws.
            acquire.release();
        }
        return item;
    }

    /**
     * senary must hold a Map set by the generic constructor; a null slot raises
     * IllegalStateException naming the property.
     */
    public final Map getAutoMetadata() {
        final Map map = (Map) this.senary;
        if (map != null) {
            return map;
        }
        throw new IllegalStateException("Property \"autoMetadata\" has not been set");
    }

    /**
     * Requires the popup constructor, where quaternary holds the PopupMenu.
     */
    public final void inflateMenu(final int n) {
        ((PopupMenu) this.quaternary).inflate(n);
    }

    /**
     * Passes one item to the adapter in secondary inside its own transaction, rolled back if the
     * adapter throws.
     */
    public final void handleHistoryItem(final HistoryItem item) {
        ((RoomDatabase) this.primary).assertNotSuspendingTransaction();
        ((RoomDatabase) this.primary).beginTransaction();
        try {
            ((DeleteEntityAdapter) this.secondary).handle(item);
            ((RoomDatabase) this.primary).setTransactionSuccessful();
        }
        finally {
            ((RoomDatabase) this.primary).endTransaction();
        }
    }

    /**
     * Rejects null with NullPointerException before overwriting tertiary.
     */
    public final void setEncodedPayload(final EncodedPayload payload) {
        if (payload == null) {
            throw new NullPointerException("Null encodedPayload");
        }
        this.tertiary = payload;
    }

    /**
     * Reads the context from the ViewGroup in primary. The track is stored in quaternary and the
     * thumb in quinary.
     */
    public final void initSwitchDrawables() {
        final Context context = ((ViewGroup) this.primary).getContext();
        try {
            Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.afs_md2_track);
            final int sdk = Build.VERSION.SDK_INT;
            // Only true on API level 21; there a GradientDrawable track is wrapped and tinted with
            // the theme's colorControlNormal.
            if (sdk < 22 && sdk >= 21 && drawable instanceof GradientDrawable) {
                drawable = DrawableCompat.wrap(drawable);
                final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(new int[] { R.attr.colorControlNormal });
                ColorStateList tintList;
                try {
                    final int resourceId = obtainStyledAttributes.getResourceId(0, 0);
                    // A resource id of 0 means the attribute is not a resource reference, so the
                    // color state list is read from the attribute directly.
                    if (resourceId != 0) {
                        tintList = AppCompatResources.getColorStateList(context, resourceId);
                    }
                    else {
                        tintList = obtainStyledAttributes.getColorStateList(0);
                    }
                }
                finally {
                    // The TypedArray is recycled even when resolving the color throws.
                    obtainStyledAttributes.recycle();
                }
                drawable.setTintList(tintList);
            }
            this.quaternary = drawable;
        }
        catch (Exception ex) {
            // Any failure while loading or tinting falls back to the plain, untinted track
            // drawable.
            this.quaternary = ContextCompat.getDrawable(context, R.drawable.afs_md2_track);
        }
        // The thumb is loaded after the try block, on both the normal and the fallback path.
        this.quinary = ContextCompat.getDrawable(context, R.drawable.afs_md2_thumb);
    }

    public final void show() {
        ((PopupMenu) this.quaternary).show();
    }

    /**
     * Only delegates to show(), so it needs the PopupMenu in quaternary.
     */
    public final void ensurePopupShown() {
        show();
    }

    /**
     * Both adapters get this builder and the database. Slots quaternary to senary hold three
     * HistoryStatement objects with kinds 0, 1 and 2.
     */
    public ModelBuilder(final RoomDatabase database) {
        this.primary = database;
        this.secondary = new DeleteEntityAdapter(this, database, 0);
        this.tertiary = new HistoryInsertAdapter(this, database, 0);
        this.quaternary = new HistoryStatement(database, 0);
        this.quinary = new HistoryStatement(database, 1);
        this.senary = new HistoryStatement(database, 2);
    }

    /**
     * Only primary is set directly; initSwitchDrawables fills quaternary and quinary, and the
     * other slots stay null.
     */
    public ModelBuilder(final ViewGroup view) {
        this.primary = view;
        this.initSwitchDrawables();
    }

    /**
     * Each instance gets its own new arrays, which can be checked with contains().
     */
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
     * The popup-menu slots: primary the context, secondary the menu, tertiary the anchor,
     * quaternary the PopupMenu, quinary the item click listener.
     */
    public ModelBuilder(final Context context, final View view) {
        this.primary = context;
        this.tertiary = view;
        // The popup uses gravity 0, the popupMenuStyle theme attribute and no default style
        // resource.
        final PopupMenu popup = new PopupMenu(context, view, 0, R.attr.popupMenuStyle, 0);
        this.secondary = popup.getMenu();
        this.quaternary = popup;
        // The click listener is read from quinary when an item is picked, so callers may set it
        // after the menu is built.
        popup.setOnMenuItemClickListener(item -> this.quinary != null && ((PopupMenu.OnMenuItemClickListener) this.quinary).onMenuItemClick(item));
    }
}
