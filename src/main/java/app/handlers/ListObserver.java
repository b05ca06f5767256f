/*
 * Observes lists and rebuilds a fragment's displayed items from each new value. Kind 0 copies
 * reading items straight into a FragmentSaveBookmarkList. Any other kind sorts history items and
 * rebuilds a HistoryListFragment list. It inserts a header row before each run of same-day items,
 * labelled today, yesterday or a formatted date, and stamps each item with its time. Both paths
 * clear the old list first, then update the empty view and notify the adapter.
 */
package app.handlers;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.history.HistoryItem;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.FragmentSaveBookmarkList;
import fenromex.msearch.ui.fragments.HistoryListFragment;
import fenromex.msearch.util.helpers.StringUtils;

public final class ListObserver implements androidx.lifecycle.Observer {
    public final int kind;
    public final fenromex.msearch.ui.fragments.BaseSearchFragment target;

    public ListObserver(fenromex.msearch.ui.fragments.BaseSearchFragment baseSearchFragment, int i) {
        kind = i;
        target = baseSearchFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0:
                List readingItems = (List) obj;
                FragmentSaveBookmarkList fragment = (FragmentSaveBookmarkList) target;
                // Clearing and then calling addAll replaces the contents in place, so the adapter,
                // which reads this same list, sees the new items after the notify.
                fragment.items.clear();
                fragment.items.addAll(readingItems);
                fragment.updateEmptyView();
                fragment.adapter.notifyDataSetChanged();
                return;
            default:
                List historyItems = (List) obj;
                HistoryListFragment fragment2 = (HistoryListFragment) target;

                // The incoming list is copied before sorting so the observed value keeps its
                // order; the sort uses HistoryItem's own ordering.
                ArrayList arrayList = new ArrayList(historyItems);
                Collections.sort(arrayList);

                // One Calendar is reused for every item, and only its time is reset on each pass.
                Calendar calendar = Calendar.getInstance();

                fragment2.items.clear();
                // An exception stops the loop but keeps the rows added so far, and the view is
                // still refreshed below.
                try {
                    String oldRegDate = "";
                    Iterator iterator = arrayList.iterator();
                    while (iterator.hasNext()) {
                        HistoryItem historyItem = (HistoryItem) iterator.next();
                        long millis = historyItem.timestamp;
                        calendar.setTimeInMillis(millis);
                        Date date = calendar.getTime();

                        // The day key is the weekday and date in the app's locale, for example
                        // "Monday, 3 June". Items with a blank key are skipped entirely.
                        String dateName = new SimpleDateFormat("EEEE, d MMMM", fragment2.getResources().getConfiguration().locale).format(date);

                        if (StringUtils.isBlank(dateName)) {
                            continue;
                        }

                        // A header is added only where the key differs from the previous item's,
                        // so grouping depends on the sort placing same-day items next to each
                        // other.
                        if (!dateName.equals(oldRegDate)) {
                            // Дата изменилась
                            String title = null;
                            // Both the today and yesterday labels embed the short "d MMMM" date in
                            // a string resource, and any older day falls through to
                            // formatDateTitle on the full key.
                            if (DateUtils.isToday(millis)) {
                                String sDate = new SimpleDateFormat("d MMMM", fragment2.getResources().getConfiguration().locale).format(date);
                                title = fragment2.appContext.getString(R.string.CommonToday, sDate);
                            } else if (DateUtils.isToday(millis + DateUtils.DAY_IN_MILLIS)) {
                                // прибавляем день, чтобы понять, была ли дата вчерашней
                                String sDate = new SimpleDateFormat("d MMMM", fragment2.getResources().getConfiguration().locale).format(date);
                                title = fragment2.appContext.getString(R.string.CommonYesterday, sDate);
                            }
                            if (title == null) {
                                title = StringUtils.formatDateTitle(dateName);
                            }

                            // Headers are stored as ordinary HistoryItems with id "-111",
                            // timestamp 0 and the label as their third field.
                            fragment2.items.add(new HistoryItem("-111", 0l, title, ""));
                            oldRegDate = dateName;
                        }
                        // extra gets the hour and minute, for example "09:05". It is set on the
                        // source item itself, because only the list was copied and not the items.
                        historyItem.extra = new SimpleDateFormat("HH:mm", fragment2.getResources().getConfiguration().locale).format(date);
                        fragment2.items.add(historyItem);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fragment2.updateEmptyView();
                fragment2.adapter.notifyDataSetChanged();
                return;
        }
    }
}
