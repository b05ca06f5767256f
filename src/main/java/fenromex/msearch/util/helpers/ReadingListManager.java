/*
 * Holds the reading list in memory as a singleton and persists it as JSON in the reading_info
 * preferences. The first construction moves the older reading_list.json file into preferences;
 * later constructions parse the stored string. Both paths append a test item that saveItems leaves
 * out. The mutators mark the list dirty and post ReadingListChangedEvent codes, and the list is
 * written only when saveItems is called.
 */
package fenromex.msearch.util.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import io.appmetrica.analytics.AppMetrica;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import events.ReadingListChangedEvent;
import fenromex.msearch.data.item.ReadingItem;
import storage.PageStorage;
import org.greenrobot.eventbus.EventBus;

public final class ReadingListManager {
    public static ReadingListManager instance;
    public final SharedPreferences prefs;
    /**
     * Set by every mutator and cleared only by a successful commit in saveItems.
     */
    public boolean hasUnsavedChanges = false;
    public List items = new ArrayList<>();

    public ReadingListManager(Context context) {
        String itemVals = "";
        File filesDir = context.getFilesDir();
        this.prefs = context.getSharedPreferences("reading_info", 0);
        List itemList = new ArrayList();
        // reading_transfer defaults to true, so this branch runs once, after which the flag is
        // stored false.
        if (prefs.getBoolean("reading_transfer", true)) {
            // One-time move of the old file-based list into preferences

            try {
                // A missing or unreadable file leaves itemVals empty. Parsing below then throws
                // and is caught, so the list starts with only the test item.
                File file = new File(filesDir, "reading_list.json");
                BufferedReader reader = new BufferedReader(new FileReader(file));

                try {
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        itemVals = itemVals + line;
                    }
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONArray jsonArray = (JSONArray) (new JSONTokener(itemVals)).nextValue();
                int i = 0;
                // Items parsed before a bad entry stay in the list, since the exception stops
                // parsing at that entry. Each object needs title, url and picture_url, or
                // getString throws.
                while (i < jsonArray.length()) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    itemList.add(new ReadingItem(jsonObject.getString("title"), jsonObject.getString("url"), jsonObject.getString("picture_url")));
                    ++i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            addTestItem(itemList);
            items = itemList;
            prefs.edit().putBoolean("reading_transfer", false).apply();
            // Marking the list dirty makes the saveItems call below write the migrated items to
            // preferences right away.
            hasUnsavedChanges = true;
            saveItems();
        } else {
            itemList = new ArrayList();
            String itemsJson = prefs.getString("reading_list", "");
            if (!StringUtils.isEmpty(itemsJson)) {
                try {
                    itemList = (List) new Gson().fromJson(itemsJson, new TypeToken<List<ReadingItem>>() {
                    }.getType());
                } catch (Exception ex) {
                    // A stored string that fails to parse is reported to AppMetrica and replaced
                    // by an empty list. The bad string stays in preferences until the next
                    // successful save.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("action", "reading");
                    AppMetrica.reportEvent("ReadingListError", params);
                    itemList = new ArrayList();
                }
            }
            addTestItem(itemList);
            items = itemList;
        }
    }

    /**
     * saveItems skips this test URL, so the entry is never persisted and is added again on each
     * construction.
     */
    public static void addTestItem(List list) {
        list.add(new ReadingItem("TestReadingListItem", "https://app.example/testReadingList", ""));
    }

    /**
     * Double-checked: the lock is taken only while instance is still null.
     */
    public static ReadingListManager getInstance(Context context) {
        if (instance == null) synchronized (ReadingListManager.class) {
            if (instance == null) {
                instance = new ReadingListManager(context);
            }
        }
        return instance;
    }

    /**
     * hasUnsavedChanges is raised even when nothing is inserted. The list changes only when
     * needsDelay is true, and event code 1 is posted only when save is true. Nothing is written
     * here; saveItems must be called for that.
     */
    public final void insertItem(int index, ReadingItem item, boolean save, boolean needsDelay) {
        hasUnsavedChanges = true;
        if (needsDelay) {
            items.add(index, item);
        }
        if (save) {
            EventBus.getDefault().post(new ReadingListChangedEvent(1));
        }
    }

    /**
     * Follows the same pattern as insertItem, with event code 3. When needsDelay is true, index
     * must lie within the list.
     */
    public final void removeItemAt(int index, boolean analytics, boolean needsDelay) {
        hasUnsavedChanges = true;
        if (needsDelay) {
            items.remove(index);
        }
        if (analytics) {
            EventBus.getDefault().post(new ReadingListChangedEvent(3));
        }
    }

    /**
     * Uses ReadingItem.equals and removes only the first match. The stored page for the URL is
     * removed only when context is non-null, and the event is posted even if the item was absent.
     */
    public final void removeItem(Context context, ReadingItem item) {
        hasUnsavedChanges = true;
        items.remove(item);
        if (context != null) {
            PageStorage.getInstance(context).removeUrl(context, item.getUrl());
        }
        EventBus.getDefault().post(new ReadingListChangedEvent(3));
    }

    /**
     * Skipped when nothing changed or the list is empty, so an emptied list is not written and
     * keeps the flag set. commit is synchronous; on failure the flag stays set, so a later call
     * tries again.
     */
    public final void saveItems() {
        if (!hasUnsavedChanges) {
            return;
        }
        List itemList = items;
        if (itemList.size() <= 0) {
            return;
        }
        JsonArray jsonArray = new JsonArray();

        Iterator iterator = itemList.iterator();
        while (iterator.hasNext()) {
            ReadingItem item = (ReadingItem) iterator.next();
            if ("https://app.example/testReadingList".equals(item.getUrl())) {
                continue;
            }

            JsonObject jsonItem = new JsonObject();
            jsonItem.addProperty("title", item.getTitle());
            jsonItem.addProperty("url", item.getUrl());
            jsonItem.addProperty("picture_url", item.getPictureURl());
            jsonArray.add(jsonItem);
        }

        if (prefs.edit().putString("reading_list", jsonArray.toString()).commit()) {
            hasUnsavedChanges = false;
        } else {
            AppMetrica.reportEvent("ReadingListError", Collections.singletonMap("action", (Object) "saving"));
        }

    }
}
