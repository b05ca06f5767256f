/*
 * Dispatches a row click by mode, with data holding the matching owner. Mode 0 shares the reading
 * item's URL and title to the app at that row of a ChooseShareAppDialogFragment. Mode 1 deletes a
 * visual history entry and updates its adapter. Any other mode passes the position to a
 * ColorAdapter's colorHelper.
 */
package fenromex.msearch.ui.fragments;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import java.util.ArrayList;

import events.ClearHistoryEvent;
import fenromex.msearch.R;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.util.helpers.ToastHelper;
import app.suggest.ColorAdapter;
import org.greenrobot.eventbus.EventBus;

public final class HistoryClickListener implements View.OnClickListener {
    public final int mode;
    public final Object data;
    public final int position;

    public HistoryClickListener(int position, int mode, Object data) {
        this.mode = mode;
        this.data = data;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        int action = mode;
        Object data = this.data;
        int position = this.position;

        switch (action) {
            case 0: {
                ShareAppsAdapter shareAppsAdapter = (ShareAppsAdapter) data;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                ChooseShareAppDialogFragment cha = shareAppsAdapter.fragment;
                // An empty title leaves out EXTRA_SUBJECT, so only the URL is sent.
                if (!cha.readingItem.getTitle().equals("")) {
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, cha.readingItem.getTitle());
                }
                String url = cha.readingItem.getUrl();
                // the first row of the list is not an app
                final ResolveInfo resolveInfo = (ResolveInfo) cha.resolveInfos.get(position - 1);
                String packageName = resolveInfo.activityInfo.packageName;
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                // setClassName makes the intent explicit for the chosen activity, so no system
                // chooser appears.
                sendIntent.setClassName(packageName, resolveInfo.activityInfo.name);
                sendIntent.setPackage(packageName);

                // resolveActivity returns null when that component cannot be started, and a toast
                // is shown instead; the dialog closes in both cases.
                if (sendIntent.resolveActivity(cha.getActivity().getPackageManager()) != null) {
                    cha.startActivity(sendIntent);
                } else {
                    ToastHelper.showToast(R.string.notFoundSuitableApp, 0, cha.getActivity());
                }
                cha.dialog.cancel();
                return;
            }
            case 1: {
                boolean showEmptyViewLast = false;
                VisualHistoryAdapter visualHistoryAdapter = ((VisualHistoryAdapter) data).fragment.adapter;
                VisualHistoryBaseFragment mVisualHistoryBaseFragment = visualHistoryAdapter.fragment;

                // dirty is set before the removal, so it stays set even when the position turns
                // out to be out of range.
                mVisualHistoryBaseFragment.visualHistoryHelper.dirty = true;

                ArrayList<VisualHistoryItem> items = visualHistoryAdapter.items;
                // An out-of-range position makes remove throw IndexOutOfBoundsException, caught
                // below; no event is posted and the adapter is not notified.
                try {
                    // A size of 2 before removal leaves one item, and that case redraws the whole
                    // list with notifyDataSetChanged instead of the per-item notifications.
                    if (items.size() == 2) {
                        showEmptyViewLast = true;
                    }
                    VisualHistoryItem item = items.remove(position);
                    if (item != null) {
                        mVisualHistoryBaseFragment.visualHistoryHelper.removeItem(item);
                    }
                    // ClearHistoryEvent(2) is posted after each successful removal.
                    EventBus.getDefault().post(new ClearHistoryEvent(2));

                    if (showEmptyViewLast) {
                        visualHistoryAdapter.notifyDataSetChanged();
                    } else {
                        visualHistoryAdapter.notifyItemRemoved(position);
                        // The rows after the removed one shift up, so they are rebound; removing
                        // index 1 of 4 leaves 3 items and rebinds from position 1.
                        visualHistoryAdapter.notifyItemRangeChanged(position, visualHistoryAdapter.getItemCount());
                        // Only this branch checks for an emptied list: removing the single
                        // remaining item leaves 0, and the activity layout is updated with false.
                        if (items.size() == 0) {
                            mVisualHistoryBaseFragment.historyActivity.updateLayout(false);
                        }
                    }
                }
                catch (IndexOutOfBoundsException ignore) {
                }
                return;
            }
            // Any mode other than 0 or 1 forwards the clicked position to the ColorAdapter's
            // colorHelper.
            default: {
                ((ColorAdapter) data).colorHelper.onItemClick(position);
                return;
            }
        }
    }
}
