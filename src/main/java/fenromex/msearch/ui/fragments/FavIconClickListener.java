/*
 * Reacts to a click in the share dialog by building a FaviconLoader for the origin of the reading
 * item's URL. It attaches a VisualHistoryLoadCallback that gets the adapter, the view and the
 * newTab flag.
 */
package fenromex.msearch.ui.fragments;

import android.net.Uri;
import android.view.View;

import app.network.FaviconLoader;
import fenromex.msearch.R;
import fenromex.msearch.util.helpers.ToastHelper;

public final class FavIconClickListener implements View.OnClickListener {
    public final ShareAppsAdapter tab;
    public final View view;
    public final boolean newTab;

    public FavIconClickListener(ShareAppsAdapter tab, View view, boolean newTab) {
        this.tab = tab;
        this.view = view;
        this.newTab = newTab;
    }

    @Override
    public final void onClick(View v) {
        ShareAppsAdapter tab = this.tab;
        ChooseShareAppDialogFragment cha = tab.fragment;
        Uri uri = Uri.parse(cha.readingItem.getUrl());
        String host = uri.getScheme() + "://" + uri.getAuthority();
        FaviconLoader loader = new FaviconLoader(host, "get_page_fav_icon");
        // The view is made unclickable before the callback is attached, which blocks repeated taps
        // on it.
        view.setClickable(false);
        loader.callback = new VisualHistoryLoadCallback(tab, view, newTab);
        if (newTab) {
            ToastHelper.showToast(R.string.Loading, 1, cha.context);
            cha.dialog.cancel();
        }
    }
}
