/*
 * Tracks extensions in three stores: the active list in extension_list.json, a cached catalogue in
 * the extensions_cache preference with the bundled DefExtensions.json as fallback, and the set of
 * ids already auto-added. The singleton constructor loads all three. updateExtensions takes a
 * fresh catalogue, activates new eligible entries, stores the cache and refreshes active entries
 * from it, writing the file through saveExtensionList. Extensions are matched by id, or by English
 * title when the id is -1 or not found.
 */
package fenromex.msearch.util.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import fenromex.msearch.data.item.rest.Extension;
import fenromex.msearch.ui.activity.ActivitySearchEngine;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.handlers.ExtensionCallback;

public final class ExtensionManager {
    public static ExtensionManager instance;
    public final SharedPreferences prefs;
    /**
     * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000.
     */
    public final Long cacheDurationMs = 3 * 24 * 60 * 60 * 1000L;
    /**
     * Backed by extension_list.json; empty when that file is missing, empty or unreadable.
     */
    public ArrayList activeExtensions = new ArrayList<>();
    public ArrayList cachedExtensions = new ArrayList<>();
    /**
     * Holds the string forms of numeric ids and is mirrored to the used_extensions preference by
     * markExtensionUsed.
     */
    public Set usedExtensionIds = new HashSet<>();
    public final File filesDir;

    /**
     * Errors while reading the file are swallowed and leave the active list empty. The cache comes
     * from preferences first. The bundled asset is loaded only when that cache is empty or fails
     * to parse, and a failed asset read leaves loaded null, which the final check turns into an
     * empty list.
     */
    public ExtensionManager(Context context) {
        this.filesDir = context.getFilesDir();
        Gson gson = new GsonBuilder().create();
        BufferedReader reader = null;
        try {
            File file = new File(this.filesDir, "extension_list.json");
            if (file.exists()) {
                reader = new BufferedReader(new FileReader(file));
                this.activeExtensions = (ArrayList) gson.fromJson(reader, new TypeToken<ArrayList<Extension>>() {
                }.getType());
                if (this.activeExtensions == null) {
                    this.activeExtensions = new ArrayList<>();
                }
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        this.prefs = context.getSharedPreferences("pref_extensions", 0);
        // Work on a copy so the set held by SharedPreferences is never changed in place
        this.usedExtensionIds = new HashSet<>(this.prefs.getStringSet("used_extensions", new HashSet<>()));
        // The default is an empty string, so a missing cache skips parsing.
        String cache = this.prefs.getString("extensions_cache", "");
        this.cachedExtensions = new ArrayList<>();
        if (!StringUtils.isEmpty(cache)) {
            try {
                this.cachedExtensions = (ArrayList) new GsonBuilder().create().fromJson(cache, new TypeToken<ArrayList<Extension>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.cachedExtensions.isEmpty()) {
            // Fall back to the extensions bundled with the app
            Type type = new TypeToken<ArrayList<Extension>>() {
            }.getType();
            Gson assetsGson = new GsonBuilder().create();
            BufferedReader assetsReader = null;
            Object loaded = null;
            try {
                assetsReader = new BufferedReader(new InputStreamReader(context.getAssets()
                        .open("DefExtensions.json"), "UTF-8"));
                loaded = assetsGson.fromJson(assetsReader, type);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (assetsReader != null) {
                    try {
                        assetsReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            this.cachedExtensions = (ArrayList) loaded;
        }
        if (this.cachedExtensions == null) {
            this.cachedExtensions = new ArrayList<>();
        }
    }

    /**
     * The method modifier and the block both lock the class monitor. The first context builds the
     * instance, and later ones are ignored.
     */
    public static synchronized ExtensionManager getInstance(Context context) {
        synchronized (ExtensionManager.class) {
            if (instance == null) {
                instance = new ExtensionManager(context);
            }

            return instance;
        }
    }

    /**
     * Matches by id first unless the given id is -1. Only when no id matches does it compare
     * title.en, skipping entries whose title is null. Example: an extension with id 7 that no
     * entry shares, titled "Notes", returns the index of the first entry whose English title is
     * "Notes". The result is -1 when neither check matches, including on an empty list.
     */
    public static int indexOfExtension(Extension extension, ArrayList list) {
        int index = -1;
        int i;
        if (extension.id != -1) {
            i = 0;

            while (true) {
                if (i >= list.size()) {
                    break;
                }

                if (extension.id == ((Extension) list.get(i)).id) {
                    index = i;
                    break;
                }

                ++i;
            }
        }

        if (index == -1) {
            i = 0;

            while (true) {
                if (i >= list.size()) {
                    break;
                }

                Extension other = (Extension) list.get(i);
                if (extension.title != null && extension.title.en != null && other.title != null && extension.title.en.equals(other.title.en)) {
                    index = i;
                    break;
                }

                ++i;
            }
        }

        return index;
    }

    /**
     * Retrofit's enqueue runs the request asynchronously, so this returns at once; the response
     * goes to the ExtensionCallback built with the activity and fragment manager.
     */
    public static void requestExtensionInfo(FragmentActivity activity, FragmentManager owner) {
        new Retrofit.Builder().baseUrl("https://app.example").addConverterFactory(GsonConverterFactory.create()).build().create(ExtensionRetrofit.ExtensionRestApi.class).getExtInfo("smart_offlinepages.json").enqueue(new ExtensionCallback(activity, owner));
    }

    /**
     * Offers the "Offline pages" extension when the browser is asked to save a page without it:
     * its info is fetched and the install dialog opens over the browser. The page URL is not
     * needed for the offer.
     */
    public static void showFullFeatureExtensionDialog(ActivitySearchEngine activity, String url) {
        requestExtensionInfo(activity, activity.getSupportFragmentManager());
    }

    /**
     * Extensions with id -1 are never recorded. usedIds is the field itself, so the in-memory set
     * grows along with the stored one.
     */
    public final void markExtensionUsed(Extension item) {
        if (item.id != -1) {
            String extensionId = String.valueOf(item.id);
            Set usedIds = usedExtensionIds;
            usedIds.add(extensionId);
            // A fresh set is stored, otherwise SharedPreferences sees no change and skips the write
            prefs.edit().putStringSet("used_extensions", new HashSet<>(usedIds)).apply();
        }
    }

    /**
     * Returns true at the first active extension whose action is save_page, and false for an empty
     * list. Calling equals on the constant also covers a null action.
     */
    public final boolean hasSavePageExtension() {
        Iterator iterator = activeExtensions.iterator();

        Extension item;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            item = (Extension) iterator.next();
        } while (!"save_page".equals(item.action));

        return true;
    }

    /**
     * Passes the last check time, 0 when never stored, and the three-day window to AppUtils.
     */
    public final boolean isCheckDue() {
        return AppUtils.isIntervalElapsed(prefs.getLong("last_check_extensions_time", 0L), cacheDurationMs);
    }

    /**
     * extensions must be a different list from cachedExtensions, since clear would otherwise empty
     * both before addAll.
     */
    public final void updateExtensions(ArrayList extensions) {
        cachedExtensions.clear();
        cachedExtensions.addAll(extensions);
        Iterator iterator = extensions.iterator();

        // An entry is auto-activated only if it has a real id, isActivate returns true, it was
        // never auto-added before and it is not already active by id or title. Marking it used
        // keeps this loop from adding it on any later update. The file is rewritten after each
        // addition.
        while (iterator.hasNext()) {
            Extension entry = (Extension) iterator.next();
            if (entry.id != -1 && entry.isActivate() && !usedExtensionIds.contains(String.valueOf(entry.id)) && indexOfExtension(entry, activeExtensions) == -1) {
                activeExtensions.add(entry);
                saveExtensionList();
                markExtensionUsed(entry);
            }
        }

        Gson gson = new Gson();
        String json = gson.toJson(cachedExtensions);
        // apply writes the cache in the background. It is stored before the refresh below, so it
        // holds the new catalogue even when no active entry changes.
        prefs.edit().putString("extensions_cache", json).apply();
        // changed becomes true at the first replaced entry and stays true, so the file is written
        // once after the loop. Each replacement is a new Extension built from the cache entry, a
        // separate object from the one in the cache.
        boolean changed = false;
        int i = 0;

        // Replace active extensions whose cached version differs
        while (i < activeExtensions.size()) {
            Extension extension = (Extension) activeExtensions.get(i);
            int index = indexOfExtension(extension, cachedExtensions);
            boolean updated = changed;
            if (index != -1) {
                Extension cached = (Extension) cachedExtensions.get(index);
                updated = changed;
                // Relies on Extension.equals. Active entries that match no cache entry are kept
                // unchanged.
                if (!extension.equals(cached)) {
                    activeExtensions.set(i, new Extension(cached));
                    updated = true;
                }
            }

            ++i;
            changed = updated;
        }

        if (changed) {
            saveExtensionList();
        }

    }

    /**
     * createNewFile does nothing when the file exists, and FileWriter then replaces its contents.
     * Write errors are swallowed, and the writer is closed in finally.
     */
    public final void saveExtensionList() {
        File extensionFile = new File(filesDir, "extension_list.json");
        FileWriter writer = null;

        try {
            extensionFile.createNewFile();
            Gson gson = new Gson();
            String json = gson.toJson(activeExtensions);
            writer = new FileWriter(extensionFile);
            writer.write(json);
        } catch (Exception e) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }

        }

    }
}
