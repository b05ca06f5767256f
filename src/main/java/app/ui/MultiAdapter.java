/*
 * Wraps one untyped delegate whose type depends on the constructor used: a LinkedHashMap of Room
 * migrations for mode 4, a ClipboardManager, a view overlay, or any given object. Each method
 * casts delegate to the type it needs, so calling it on an instance built another way throws
 * ClassCastException. getInstance lazily builds one shared mode-0 instance, which has a listener
 * list but a null delegate.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;

import androidx.room.migration.Migration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public final class MultiAdapter {

    public static MultiAdapter instance;
    public Object delegate;
    public ArrayList listeners;

    public MultiAdapter(int mode) {
        // Mode 4 prepares the migration map, 13 leaves both fields null, and every other value,
        // such as 0, creates only the listener list.
        switch (mode) {
            case 4:
                delegate =  new LinkedHashMap();
                break;
            case 13:
                break;
            default:
                listeners =  new ArrayList();
                break;
        }
    }

    public MultiAdapter(Object delegate) {
        this.delegate = delegate;
    }

    public MultiAdapter(Context context) {
        delegate = (ClipboardManager) context.getSystemService("clipboard");
    }

    public MultiAdapter(ViewGroup group) {
        delegate = group.getOverlay();
    }

    /**
     * Synchronized so concurrent first calls create just one instance.
     */
    public static synchronized MultiAdapter getInstance() {
        if (instance == null) {
            instance = new MultiAdapter(0);
        }
        return instance;
    }

    public final void addMigrations(Migration... migrations) {
        for (Migration migration : migrations) {
            int startVer = migration.startVersion;
            int endVer = migration.endVersion;

            // Migrations are grouped by start version, each into a TreeMap keyed by end version,
            // so migrations 1->2 and 1->3 give 1 -> {2, 3} in ascending order.
            Map migrateMap = (Map) delegate;

            Object treeMap = migrateMap.get(Integer.valueOf(startVer));

            if (treeMap == null) {
                treeMap = new TreeMap();
                migrateMap.put(Integer.valueOf(startVer), treeMap);
            }

            // A repeated start and end pair is overwritten by the put below, so the last migration
            // given wins.
            if (((TreeMap) treeMap).containsKey(Integer.valueOf(endVer))) {
                Objects.toString(((TreeMap) treeMap).get(Integer.valueOf(endVer)));
                Objects.toString(migration);
            }

            ((TreeMap) treeMap).put(Integer.valueOf(endVer), migration);
        }
    }

    // Set clipboard
    public final void setClipboardText(String label, String text) {
        ClipData clipData = ClipData.newPlainText(label, text);
        ((ClipboardManager) delegate).setPrimaryClip(clipData);
    }

    // Get clipboard
    public final String getClipboardText(boolean plainText) {
        // A clip whose first item holds no text, such as a URI or an intent, reads as empty.
        if (hasClipboardText() && ((ClipboardManager) delegate).getPrimaryClip().getItemAt(0).getText() == null) {
            return "";
        }
        // Text is returned only below API level 31 or when plainText is true; otherwise the result
        // is empty.
        return hasClipboardText() && (Build.VERSION.SDK_INT < 31 || plainText) ? String.valueOf(((ClipboardManager) delegate).getPrimaryClip().getItemAt(0).getText()) : "";
    }
    // Check if clipboard has content
    public final boolean hasClipboardText() {
        // True when a primary clip exists and has at least one item, whether or not that item
        // holds text.
        boolean hasClipboardText = false;
        try {
            if (((ClipboardManager) delegate).hasPrimaryClip() && ((ClipboardManager) delegate).getPrimaryClip() != null && ((ClipboardManager) delegate).getPrimaryClip().getItemCount() > 0) {
                hasClipboardText = true;
            }
        } catch (Exception localException) {
            // Clipboard access failures are treated as an empty clipboard.
        }
        return hasClipboardText;
    }
    public final Object createList() {
        return new ArrayList();
    }

}
