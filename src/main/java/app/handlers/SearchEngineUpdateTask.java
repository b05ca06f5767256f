/*
 * A ResultRunnable that, when run, applies the String in its inherited result field to an
 * ActivitySearchEngine, with the mode chosen at construction. Modes 0, 1 and 3 build a ReadingItem
 * from the string. Mode 0 toggles that item, mode 1 opens the share menu and mode 3 sets the
 * bookmark star. Mode 2 shares the string to other apps. Mode 4 computes the star from the web
 * view's title and host. The remaining modes put the string, or a shortened form of it, into a
 * text field. Every mode casts result to String.
 */
package app.handlers;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.tasks.ResultRunnable;
import fenromex.msearch.R;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.fragments.BrowserPageFragment;
import fenromex.msearch.ui.fragments.ShareMenuFragment;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StringUtils;

public final class SearchEngineUpdateTask extends ResultRunnable {
    public final int mode;
    public final ActivitySearchEngine engineActivity;

    public SearchEngineUpdateTask(ActivitySearchEngine engineActivity, int mode) {
        super(1);
        this.mode = mode;
        this.engineActivity = engineActivity;
    }

    @Override
    public final void run() {
        ActivitySearchEngine activity = engineActivity;
        switch (mode) {
            case 0:
                // createReadingItem may return null, in which case nothing is toggled.
                ReadingItem readingItem = activity.createReadingItem((String) result);
                if (readingItem != null) {
                    activity.toggleReadingItem(readingItem, true, false);
                }
                return;
            case 1:
                ReadingItem ri = activity.createReadingItem((String) result);
                // An open share dialog is never stacked, whether or not the page has loaded.
                if (activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment") != null) {
                    return;
                }
                // At this point no share dialog is open, so the menu opens while the page is still
                // loading or when an item was built; a finished page with a null item opens
                // nothing. A null item is still put into the arguments while loading.
                if (!activity.currentTab.pageLoadFinished || (ri != null && activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment") == null)) {
                    try {
                        ShareMenuFragment shareMenuFragment = new ShareMenuFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("arg_reading_item", ri);
                        bundle.putBoolean("arg_is_have_fav_icon", activity.currentTab.hasFavicon);
                        bundle.putString("arg_site_main_page", activity.currentTab.originUrl);
                        bundle.putString("arg_site_page", activity.currentTab.webView.getUrl());
                        bundle.putInt("arg_ads_block_count", activity.currentTab.blockedCount);
                        shareMenuFragment.setArguments(bundle);

                        // The tag matches the lookup above, so a second trigger finds this dialog
                        // and returns early.
                        shareMenuFragment.show(activity.getSupportFragmentManager(), "ShareDialogFragment");
                        // The new-menu hint is retired once: the preference is saved as false, any
                        // running animation is cancelled, the layout is hidden and the flag is
                        // cleared.
                        if (activity.showNewMenuHint) {
                            PreferenceManager.getDefaultSharedPreferences(activity.appContext).edit().putBoolean("show_hint_open_menu_new", false).commit();
                            if (activity.newMenuAnimation != null) {
                                activity.newMenuAnimation.cancel();
                            }
                            activity.newMenuLayout.setVisibility(View.GONE);
                            activity.showNewMenuHint = false;
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                return;
            case 2:
                String titleText = activity.engineNameView.getText().toString();
                // The title falls back to the URL when the engine name view is empty, so an empty
                // view shares the URL as both title and link.
                if (TextUtils.isEmpty(titleText)) {
                    titleText = (String) result;
                }
                new IntentHelper(activity).shareReadingItemToApps(new ReadingItem(titleText, (String) result, ""), false);
                return;
            case 3:
                ReadingItem ri3 = activity.createReadingItem((String) result);
                if (ri3 != null) {
                    // contains relies on ReadingItem's equals; a null item leaves the star icon
                    // unchanged.
                    if (activity.readingItems.contains(ri3)) {
                        activity.bookmarkButton.setImageResource(R.drawable.star_fill);
                    } else {
                        activity.bookmarkButton.setImageResource(R.drawable.star_empty);
                    }
                }
                return;
            case 4:
                // Both the web view and its URL are required; without them the star keeps its
                // current icon.
                if (activity.currentTab.webView != null && activity.currentTab.webView.getUrl() != null) {
                    String localTitle = activity.currentTab.webView.getTitle();

                    String localUrl = (String) result;
                    String authority = Uri.parse(activity.currentTab.webView.getUrl()).getAuthority();
                    String url = StringUtils.formatHost(authority);
                    ReadingItem readingItem4 = new ReadingItem(localTitle, localUrl, url);
                    if (activity.readingItems.contains(readingItem4)) {
                        activity.bookmarkButton.setImageResource(R.drawable.star_fill);
                    } else {
                        activity.bookmarkButton.setImageResource(R.drawable.star_empty);
                    }
                }
                return;
            case 5:
                activity.urlTextView.setText((String) result);
                return;
            case 6:
                activity.searchInput.setText((String) result);
                return;
            case 7:
                activity.searchInput.setText((String) result);
                return;
            default:
                try {
                    activity.urlTextView.setText(BrowserPageFragment.stripProtocolRelative(Uri.parse((String) result).getEncodedSchemeSpecificPart()));
                } catch (Exception e) {
                    activity.urlTextView.setText("");
                }
                return;
        }
    }
}
