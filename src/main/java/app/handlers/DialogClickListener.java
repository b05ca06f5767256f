/*
 * Carries out confirmed dialog actions; mode picks the dialog type that target is cast to and the
 * action run on click. The which argument is never read, so any button this listener is attached
 * to performs the action. The actions are restoring default bookmarks, clearing the reading list,
 * trimming history or cleaning bookmarks on new threads, opening an offline page's URL in the
 * current tab, and deleting an extension.
 */
package app.handlers;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.history.BookmarkCleanupTask;
import app.history.HistoryTrimTask;
import app.history.SearchRepository;
import app.search.SearchEngineLoader;
import sync.SyncManager;

import io.appmetrica.analytics.AppMetrica;

import events.BookmarksChangedEvent;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityBookmarks;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySettings;
import fenromex.msearch.ui.fragments.BrowserPageFragment;
import fenromex.msearch.ui.fragments.ClearHistoryDialog;
import fenromex.msearch.ui.fragments.ClearReadingListDialogFragment;
import fenromex.msearch.ui.fragments.EmptyBookmarkTitleDialog;
import fenromex.msearch.ui.fragments.ExistingExtensionDialogFragment;
import fenromex.msearch.ui.fragments.OfflinePageDialogFragment;
import fenromex.msearch.ui.fragments.ReadingListFragment;
import fenromex.msearch.ui.fragments.RemoveExtensionDialogFragment;
import fenromex.msearch.util.helpers.BookmarkManager;
import fenromex.msearch.util.helpers.ReadingListManager;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int mode;

    public DialogClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                ActivitySettings settings = (ActivitySettings) target;
                ArrayList defaultBookmarks = new ArrayList<>();
                // The defaults and the current list are compared with List.equals, element by
                // element in order. When they already match, nothing is saved, posted or synced,
                // but the completion toast shows either way.
                defaultBookmarks = SearchEngineLoader.loadBookmarks(settings.getApplicationContext());
                BookmarkManager bookmarkManager = BookmarkManager.getInstance(settings.getApplicationContext());
                List currentBookmarks = new ArrayList<>();
                currentBookmarks = bookmarkManager.getBookmarks(settings.getApplicationContext());
                if (!defaultBookmarks.equals(currentBookmarks)) {
                    // The default list replaces the manager's list before startLoading; the change
                    // event and a sync request follow.
                    bookmarkManager.bookmarks = defaultBookmarks;
                    // saved to bookmark_list.json like every other change
                    bookmarkManager.startLoading();
                    EventBus.getDefault().post(new BookmarksChangedEvent());
                    SyncManager syncManager = SyncManager.getInstance(settings.getApplicationContext());
                    syncManager.requestSync();
                }
                ToastHelper.show(settings, settings.getString(R.string.SVSRDefaultBookmarksConfirmationComplete), Toast.LENGTH_SHORT);
                break;
            case 1:
                ClearReadingListDialogFragment readingListDialogFragment = (ClearReadingListDialogFragment) target;
                // Runs only when the dialog is shown over ActivityBookmarks and its reading
                // fragment exists; otherwise the click does nothing.
                if (readingListDialogFragment.getActivity() instanceof ActivityBookmarks) {
                    ReadingListFragment readingFragment = ((ActivityBookmarks) readingListDialogFragment.getActivity()).readingFragment;
                    if (readingFragment != null) {
                        List items = readingFragment.readingListHelper.items;
                        // The shared list is cleared and refilled by
                        // ReadingListManager.addTestItem before the adapter is notified. The store
                        // is then marked changed so that saveItems writes it.
                        items.clear();
                        ReadingListManager.addTestItem(items);
                        readingFragment.adapter.notifyDataSetChanged();
                        readingFragment.showEmptyState();
                        ReadingListManager store = readingFragment.readingListHelper;
                        store.hasUnsavedChanges = true;
                        store.saveItems();
                        AppMetrica.reportEvent("DeleteAllBookmarksDone");
                    }
                }
                break;
            case 2:
                ClearHistoryDialog clearHistoryDialog = (ClearHistoryDialog) target;
                SearchRepository searchRepository = SearchRepository.getInstance(clearHistoryDialog.getContext());
                // Both history jobs run on a new plain thread, off the UI thread, and report no
                // result back to the dialog.
                new Thread(new HistoryTrimTask(searchRepository, 0)).start();
                break;
            case 3:
                EmptyBookmarkTitleDialog emptyBookmarkTitleDialog = (EmptyBookmarkTitleDialog) target;
                SearchRepository repository = SearchRepository.getInstance(emptyBookmarkTitleDialog.getActivity());
                FragmentActivity activity = emptyBookmarkTitleDialog.getActivity();
                new Thread(new BookmarkCleanupTask(repository, activity, 1)).start();
                break;
            case 4:
                OfflinePageDialogFragment offlineDialog = (OfflinePageDialogFragment) target;
                // The URL loads only when the host is ActivitySearchEngine, its current tab and
                // that tab's WebView exist, and the bookmark URL is not blank; otherwise the click
                // is ignored.
                if (offlineDialog.getActivity() instanceof ActivitySearchEngine) {
                    ActivitySearchEngine engine = (ActivitySearchEngine) offlineDialog.getActivity();
                    String url = offlineDialog.bookmark.url;
                    BrowserPageFragment webFragment = engine.currentTab;
                    if (webFragment != null && webFragment.webView != null && !StringUtils.isBlank(url)) {
                        engine.currentTab.webView.loadUrl(url);
                    }
                }
                break;
            default:
                RemoveExtensionDialogFragment removeDialog = (RemoveExtensionDialogFragment) target;
                // Deletion is handed over with the dialog's activity and the extension it holds.
                ExistingExtensionDialogFragment.deleteExtension(removeDialog.getActivity(), removeDialog.extension);
                break;
        }
    }
}
