/*
 * Turns a choice from the share sheet into an action on the sheet's current reading item. Both
 * branches build the same Bookmark from the sheet's item and the stored url. Kind 0 adds that
 * bookmark as a home-screen shortcut. Any other kind saves it as a user feed, shares the page and
 * closes the sheet.
 */
package fenromex.msearch.ui.fragments;

import app.imagedownload.BookmarkCallback;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.ui.activity.ActivitySettingsNewsFeed;
import fenromex.msearch.util.helpers.IntentHelper;

/**
 * Reads ChooseShareAppDialogFragment state through owner.fragment when the result arrives, so that
 * fragment's readingItem, context and dialog must still be set then.
 */
public final class MenuActionCallback implements BookmarkCallback {

    public final int kind;
    public final ShareAppsAdapter owner;
    public final String url;

    public MenuActionCallback(ShareAppsAdapter owner, String url, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void onResult(boolean value) {
        switch (kind) {
            case 0:
                ShareAppsAdapter adapter = owner;
                String url = this.url;
                ChooseShareAppDialogFragment sheet = adapter.fragment;

                // The stored url fills the same constructor slot that
                // ShareMenuFragment.openAddBookmark fills with a favicon URL.
                Bookmark bookmark = new Bookmark(
                        -777, url, sheet.readingItem.getTitle(),
                        sheet.readingItem.getUrl(), "", false);
                IntentHelper.addHomeScreenShortcut(sheet.context, "shareMenu", bookmark, true);
                break;
            default:
                ShareAppsAdapter adapter1 = owner;
                String url1 = this.url;
                sheet = adapter1.fragment;

                Bookmark bookmark1 = new Bookmark(
                        -777, url1, sheet.readingItem.getTitle(),
                        sheet.readingItem.getUrl(), "", false);
                ActivitySettingsNewsFeed.saveOwnFeed(sheet.context, bookmark1);
                ChooseShareAppDialogFragment.shareAndReport(sheet.getActivity(), "actions", sheet.readingItem.getUrl());
                sheet.dialog.cancel();
                break;
        }
    }

}
