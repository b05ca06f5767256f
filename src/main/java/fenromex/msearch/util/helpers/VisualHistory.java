/*
 * Holds the app's visual history as one shared instance, loaded from visual_history.json in the
 * constructor and written back by save only after a change has set dirty. Each item's state
 * decides its visibility: getVisibleItems and removeItem read it together with onlyTabs, which
 * switches between a tabs view and a full history view. Removal posts a ClearHistoryEvent on the
 * default EventBus and, in tabs mode, notifies the registered callbacks. Display style and the
 * tabs flag live in a private visual_history preferences file.
 */
package fenromex.msearch.util.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;


import androidx.preference.PreferenceManager;

import app.download.ImageFiles;
import app.location.RecentItems;

import org.greenrobot.eventbus.EventBus;
import events.ClearHistoryEvent;

import fenromex.msearch.R;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.ui.fragments.VisualHistoryFragment;

public final class VisualHistory {
    public static VisualHistory instance;
    public boolean enabled = true;
    public ArrayList<VisualHistoryItem> items = new ArrayList<>();
    /**
     * Listeners told about each removed item, in tabs mode only, by its title or URL.
     */
    public final ArrayList<RecentItems> callbacks = new ArrayList<>();
    /**
     * getVisibleItems takes from here at most one entry with no URL that is not a search, shown as
     * a new tab.
     */
    public final ArrayList<VisualHistoryItem> deletedItems = new ArrayList<>();
    public final File filesDir;
    public boolean onlyTabs;

    /**
     * Set by clear and removeItem; save writes the file only while it is true.
     */
    public boolean dirty = false;
    /**
     * Values 1 and 0 replace the old boolean vis_history_vertical (true and false); removeItem
     * sends the current value in its ClearHistoryEvent.
     */
    public int style = 0;
    public String newTabTitle = "";
    public final SharedPreferences prefs;

    public VisualHistory(Context context) {
        filesDir = context.getFilesDir();
        String jsonString = "";
        try {
            File file = new File(filesDir, "visual_history.json");
            // Lines are joined without newlines; a missing file leaves the string empty, so
            // parsing fails and the list starts empty.
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            String s;
            while ((s = bufferedReader.readLine()) != null) {
                jsonString = jsonString + s;
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONTokener tokener = new JSONTokener(jsonString);
        ArrayList<VisualHistoryItem> tempItems = new ArrayList<>();
        try {
            JSONArray array = (JSONArray) tokener.nextValue();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // id, name, url and imageUrl are required, so an entry missing one stops the loop
                // while keeping the items read before it; engine, result and color fall back to
                // "", false and SILVER_COLOR.
                tempItems.add(new VisualHistoryItem(obj.getLong("id"),
                        obj.getString("name"),
                        obj.getString("url"),
                        obj.getString("imageUrl"),
                        obj.optString("engine"),
                        obj.optBoolean("result"),
                        obj.optInt("color", VisualHistoryFragment.SILVER_COLOR)
                ));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        items = tempItems;
        prefs = context.getSharedPreferences("visual_history", Context.MODE_PRIVATE);
        onlyTabs = prefs.getBoolean("vis_history_only_tabs", false);
        if (prefs.contains("vis_history_vertical")) {
            // Migration: the boolean becomes style 1 or 0 and is removed, so this runs only once.
            prefs.edit().putInt("vis_history_style", prefs.getBoolean("vis_history_vertical", false) ? 1 : 0).remove("vis_history_vertical").apply();
        }
        // The default style is 2 when AppUtils.getInstallVersionCode(context) is at least 193, otherwise 0.
        style = prefs.getInt("vis_history_style", AppUtils.getInstallVersionCode(context) >= 193 ? 2 : 0);
        newTabTitle = context.getString(R.string.MWBVNewTab);
    }

    public static void clearOldHistory(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long clearHistTime = prefs.getLong("pref_last_time_clear_vis_hist", 0);
        long currentTime = System.currentTimeMillis();
        // More than a day (86,400,000 ms) since the stored time, in either direction, clears the
        // saved history images.
        if (Math.abs(currentTime - clearHistTime) > 1000 * 60 * 60 * 24) {
            ImageFiles.clearVisHistoryImages(context, false);
        }
    }

    /**
     * Only items of the same kind are compared. Search results match on equal title and equal
     * non-empty URL, and a same-kind entry with an empty title ends the scan with false. Other
     * items match when both URLs are null or a non-empty URL is equal. A null item is never a
     * duplicate.
     */
    public static boolean isDuplicate(VisualHistoryItem historyItem, List<VisualHistoryItem> itemList) {
        if (historyItem == null) return false;
        for (VisualHistoryItem remain : itemList) {
            if (historyItem.isSearch == remain.isSearch) {
                if (historyItem.isSearch) {// if type RESULT
                    if (StringUtils.isEmpty(remain.title)) return false;
                    if (!StringUtils.isEmpty(historyItem.url) && historyItem.title.equals(remain.title) && historyItem.url.equals(remain.url))
                        return true;
                    else
                        continue;
                }
                if (historyItem.url == null) {
                    if (remain.url == null) return true;
                    else continue;
                }
                if (!StringUtils.isEmpty(historyItem.url) && historyItem.url.equals(remain.url))
                    return true;
            }
        }
        return false;
    }

    /**
     * synchronized, so concurrent first calls build a single instance.
     */
    public static synchronized VisualHistory getInstance(Context context) {
        if (instance == null) {
            instance = new VisualHistory(context);
        }
        return instance;
    }

    public final void setStyle(int newStyle) {
        style = newStyle;
        prefs.edit().putInt("vis_history_style", newStyle).apply();
    }

    public final void save(){
        if (!dirty) {
            return;
        }
        ArrayList<VisualHistoryItem> itemsCopy = items;
        // dirty is cleared before writing, so a failed write is not tried again until the next
        // change.
        dirty = false;

        File file = new File(filesDir, "visual_history.json");
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(fos, "UTF-8"));
            jsonWriter.setIndent("  ");
            jsonWriter.beginArray();
            for (VisualHistoryItem item : itemsCopy) {
                jsonWriter.beginObject();
                // Keys match the ones the constructor reads, with title under "name" and isSearch
                // under "result"; renaming one side loses that field on the next load.
                jsonWriter.name("id").value(item.id);
                jsonWriter.name("name").value(item.title);
                jsonWriter.name("url").value(item.url);
                jsonWriter.name("imageUrl").value(item.imageUrl);
                jsonWriter.name("engine").value(item.engine);
                jsonWriter.name("result").value(item.isSearch);
                jsonWriter.name("color").value(item.color);
                jsonWriter.endObject();
            }
            jsonWriter.endArray();
            jsonWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void clear() {
        dirty = true;
        items.clear();
        // Posted before saving, so listeners hear of the clear even if the write fails.
        EventBus.getDefault().post(new ClearHistoryEvent(3));
        save();
    }

    public final ArrayList<VisualHistoryItem> getVisibleItems() {
        ArrayList<VisualHistoryItem> itemsCopy = new ArrayList<>();
        for (VisualHistoryItem item : items) {
            // State 2 items always show, state 0 only in full history and state 1 only in tabs
            // mode; an item equal to one already taken is skipped.
            if ((item.state == 2
                    || (item.state == 0 && !onlyTabs)
                    || (item.state == 1 && onlyTabs)) && !itemsCopy.contains(item))
                itemsCopy.add(item);
        }
        if (onlyTabs) {
            // In tabs mode the first deleted entry with no URL that is not a search gets the
            // new-tab title and is shown at the front if it was first in deletedItems, else at the
            // end; later such entries are not added.
            int deletedCounter = 0;
            for (VisualHistoryItem item : deletedItems) {
                if (StringUtils.isEmpty(item.url) && !item.isSearch) {
                    item.title = newTabTitle;
                    if (deletedCounter == 0) {
                        itemsCopy.add(0, item);
                    } else {
                        itemsCopy.add(item);
                    }
                    break;
                } else deletedCounter++;
            }
        }
        return itemsCopy;
    }

    public final void removeItem(VisualHistoryItem item) {
        dirty = true;
        try {
            // State -1 removes every equal entry, state 0 only in full history mode. A state 2
            // item turns into state 1 in full history; in tabs mode it is dropped if an equal
            // entry remains, else kept as state 0 at its old index. Exceptions are swallowed and
            // the event is posted in every case.
            if (item.state == -1) {
                items.removeAll(Collections.singleton(item));
            } else if (item.state == 0) {
                if (!onlyTabs)
                    items.removeAll(Collections.singleton(item));
            } else if (item.state == 2) {
                if (onlyTabs) {
                    // The item is taken out while checking, so it does not count as its own
                    // duplicate; kept as state 0 it goes back to its place.
                    int index = items.indexOf(item);
                    if (index >= 0)
                        items.remove(index);
                    if (isDuplicate(item, items))
                        items.removeAll(Collections.singleton(item));
                    else
                        item.state = 0;
                    if (item.state == 0 && index >= 0)
                        items.add(index, item);

                } else
                    item.state = 1;
            }
            if (onlyTabs) {
                for (RecentItems recentActivityFragment : callbacks) {
                    // Search items are reported by title, others by URL.
                    recentActivityFragment.add2(item.isSearch ? item.title : item.url);
                }
            }
        } catch (Exception e) {
        }
        EventBus.getDefault().post(new ClearHistoryEvent(style));
    }

    public final void removeByUrl(String url) {
        if (!StringUtils.isEmpty(url) && items.size() > 0) {
            // only the first entry is compared
            Iterator<VisualHistoryItem> iterator = items.iterator();
            if (iterator.hasNext()) {
                VisualHistoryItem item = iterator.next();
                if (("file://" + url).equals(item.url)) {
                    removeItem(item);
                }
            }
        }
    }
}
