/*
 * Handles taps on a reading-list row. The delete button removes the item without an undo snackbar.
 * A tap on the row opens the editor in edit mode; outside edit mode it opens the item's url,
 * either by returning it to ActivityBookmarks or by starting ActivitySearchEngine.
 */
package app.suggest;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import io.appmetrica.analytics.AppMetrica;

import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.activity.ActivityBookmarks;
import fenromex.msearch.ui.activity.ActivityChangeReading;
import fenromex.msearch.ui.activity.ActivitySearchEngine;

public final class ReadingItemClickListener implements View.OnClickListener {
    // 0 for the delete button, otherwise the item itself
    public final int kind;
    public final ReadingListAdapter adapter;
    /**
     * Adapter position captured when the row was bound; it stays correct only because the adapter
     * rebinds shifted rows after a removal.
     */
    public final int position;

    public ReadingItemClickListener(ReadingListAdapter adapter, int position, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                adapter.deleteItem(position, false);
                break;
            default:
                if(adapter.editMode){
                    Intent intent = new Intent(adapter.activity, ActivityChangeReading.class);
                    // The item goes in as a Parcelable extra, so ReadingItem must implement
                    // Parcelable or this cast throws.
                    intent.putExtra("reading_item", (Parcelable) adapter.items.get(position));
                    intent.putExtra("reading_index", position);
                    adapter.activity.startActivity(intent);
                }
                else {
                    AppMetrica.reportEvent("ReadingListClick");
                    String url = ((ReadingItem) adapter.items.get(position)).getUrl();
                    if(adapter.fromBookmarks) {
                        // When the list came from bookmarks but the host is not ActivityBookmarks,
                        // the tap only reports the event and does nothing else.
                        if (adapter.activity instanceof ActivityBookmarks) {
                            ActivityBookmarks.finishWithUrl((ActivityBookmarks) adapter.activity, url, false);
                        }
                    } else {
                        Intent intent = new Intent(adapter.activity, ActivitySearchEngine.class);
                        intent.putExtra("search_engine_url", url);
                        adapter.activity.startActivity(intent);
                    }
                }
                break;
        }
    }
}
