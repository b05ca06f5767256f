/*
 * Handles long-pressed links in two ways. Static helpers open a URL as a new browser tab, either
 * in the current ActivitySearchEngine or by launching one. The dialog lists link actions, and
 * DialogClickListener2 acts on the chosen row using this fragment's fields. openInNewTab appends a
 * BrowserPageFragment to the tabs adapter, and then either switches to it or animates a snapshot
 * of the current page. When there are more than five tabs, it schedules a delayed task on the
 * activity's timer.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.handlers.DelayedUiTask;
import app.handlers.DialogClickListener2;
import app.handlers.EngineAnimationListener;
import app.network.FaviconLoader;
import app.ui.MultiAdapter;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySearchEngine;

public class LinkMenuFragment extends BaseThemeFragment {

    public static final int DEFAULT_TYPE = 0;

    public BrowserPageFragment webFragment;
    public FragmentActivity activity;
    public int activityType;
    public MultiAdapter actionHelper;

    /**
     * Adds a BrowserPageFragment for the URL to the end of the tab list. With switchToTab false
     * the user stays on the current page and sees a slide-back snapshot.
     */
    public static void openInNewTab(ActivitySearchEngine searchEngine, String searchEngineUrl, boolean switchToTab, Bundle returnParams,
                                    String from) {
        Bundle params;
        Fragment f = new BrowserPageFragment();
        params = new Bundle();
        params.putString("search_engine_url", searchEngineUrl);
        params.putString("from_form", from);

        // The active flag is written only when false; a tab that is switched to carries no
        // arg_is_active key.
        if (!switchToTab)
            params.putBoolean("arg_is_active", false);

        // Extra parameters are merged last, so any of their keys, such as from_form, override the
        // values set above.
        if (returnParams != null) {
            params.putAll(returnParams);
        }
        f.setArguments(params);
        searchEngine.tabsAdapter.fragments.add(f);
        // The adapter must be notified before getCount is used below, so that the new tab counts
        // as the last page.
        searchEngine.tabsAdapter.notifyDataSetChanged();
        // Read before any page switch, so it reflects the page the user was on when the link was
        // opened.
        boolean notFirstPage = searchEngine.browsersPager.getCurrentItem() != 0;
        if (switchToTab) {
            // The new fragment was appended, so count minus one is its index; with three tabs it
            // scrolls to index 2.
            searchEngine.browsersPager.setCurrentItem(searchEngine.browsersPager.getAdapter().getCount() - 1, true);
        } else {
            try {
                // pageScreenView
                searchEngine.currentTab.pageScreenView.setVisibility(View.VISIBLE);
                // The current WebView's drawing cache becomes a still image in pageScreenView, and
                // that image is what the slide_back animation moves. Any failure, such as a null
                // current tab, skips the animation silently.
                View web = searchEngine.currentTab.webView;
                web.setDrawingCacheEnabled(true);
                Bitmap bitmap = web.getDrawingCache();
                searchEngine.currentTab.pageScreenView.setImageBitmap(bitmap);

                // animation
                Animation move = AnimationUtils.loadAnimation(searchEngine, R.anim.slide_back);
                // EngineAnimationListener with type 4 receives the end of the snapshot animation.
                move.setAnimationListener(new EngineAnimationListener(searchEngine, 4));
                searchEngine.currentTab.pageScreenView.startAnimation(move);
            } catch (Exception ignored) {//Can do nothing
            }
        }
        // Fires from the sixth tab on. Both branches wait 600 ms, but the task's first argument is
        // 0 when the user was off the first page and 1 when on it.
        if (searchEngine.tabsAdapter.fragments.size() > 5) {
            if (notFirstPage) {
                DelayedUiTask task = new DelayedUiTask(searchEngine, 0, 1);
                searchEngine.timer.schedule(task, 600L);
            } else {
                DelayedUiTask task = new DelayedUiTask(searchEngine, 1, 1);
                searchEngine.timer.schedule(task, 600L);
            }
        }
    }

    /**
     * Builds a FaviconLoader labelled get_page_title for the URL, and attaches a
     * ShareResultHandler that carries the flag, helper, contexts and id for its result.
     */
    public static void fetchPageTitle(final String url, final int flag, final FragmentActivity activity, final MultiAdapter actionHelper, final int id) {
        Context appContext = activity.getApplicationContext();
        FaviconLoader loader = new FaviconLoader(url, "get_page_title");
        loader.callback = new ShareResultHandler(url, flag, actionHelper, appContext, activity, id);
    }

    /**
     * Same as showLinkMenuFrom with the source tagged link_dialog.
     */
    public static void showLinkMenu(String url, boolean openInNewTab, FragmentActivity activity) {
        showLinkMenuFrom(url, openInNewTab, activity, "link_dialog");
    }

    /**
     * Inside ActivitySearchEngine the tab opens in place. From any other activity the URL goes to
     * a newly started ActivitySearchEngine as an extra, and the openInNewTab flag and source are
     * not passed on.
     */
    public static void showLinkMenuFrom(String url, boolean openInNewTab, FragmentActivity activity, String from) {
        if (activity instanceof ActivitySearchEngine) {
            openInNewTab((ActivitySearchEngine) activity, url, openInNewTab, null, from);
        } else {
            Intent intent = new Intent(activity, ActivitySearchEngine.class);
            intent.putExtra("search_engine_url", url);
            activity.startActivity(intent);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only adjusts the dialog window's touch-outside behavior and animation style; returning
        // null adds no view of its own, so the list comes entirely from onCreateDialog.
        getDialog().setCanceledOnTouchOutside(true);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        //noinspection ConstantConditions
        wlp.windowAnimations = R.style.DialogDownloadAnimation;

        return null;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stored in a field so the click listener can reach the activity after the dialog is
        // built.
        activity = getActivity();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        List<CharSequence> menuItems = new ArrayList<>();

        Bundle params = getArguments();
        String destinationUrl = params.getString("arg_url");
        // A missing key reads as 0, the default type, which enables the instapaper unwrapping
        // below.
        activityType = params.getInt("arg_activity_type");
        Uri uriCheck = Uri.parse(destinationUrl);
        String linkHost = uriCheck.getAuthority();
        if (activityType == 0) {
            if (linkHost != null) {
                if (linkHost.equals("www.instapaper.com")) {
                    String u = uriCheck.getQueryParameter("u");
                    if (u != null) {
                        Uri uri = Uri.parse(u);
                        linkHost = uri.getAuthority();
                    }
                }
            }
        }

        alertDialog.setTitle(destinationUrl);
        CharSequence openInNewTabStr = getString(R.string.WBVOpenNewTab);
        CharSequence openInBackgroundStr = getString(R.string.WBVOpenInBackground);
        CharSequence copyLinkStr = getString(R.string.WBVCopyLink);
        CharSequence copyLinkAndTitle = getString(R.string.AMCopyUrlAndTitle);
        CharSequence saveLinkStr = getString(R.string.AMAddToReadingList);
        CharSequence shareStr = getString(R.string.WBVShare);

        // Positions 0 to 5 follow this order, and the optional download entry is 6; reordering
        // changes which position each action has.
        menuItems.add(openInNewTabStr);
        menuItems.add(openInBackgroundStr);
        menuItems.add(copyLinkStr);
        menuItems.add(copyLinkAndTitle);
        menuItems.add(saveLinkStr);
        menuItems.add(shareStr);

        // Only a search-engine activity has a current tab, so from other activities webFragment
        // stays null and no download entry is offered.
        if (activity instanceof ActivitySearchEngine) {
            webFragment = ((ActivitySearchEngine) activity).currentTab;
        }

        if (!TextUtils.isEmpty(destinationUrl)) {
            if (webFragment != null) {
                // The suffix test is case-sensitive and ignores query strings, so a URL ending in
                // ".MP4" or ".mp4?x=1" gets no download entry.
                if ((destinationUrl.endsWith(".mp4")) || (destinationUrl.endsWith(".mp3")) ||
                        (destinationUrl.endsWith(".3gp")) || (destinationUrl.endsWith(".3g2")) ||
                        (destinationUrl.endsWith(".avi")) || (destinationUrl.endsWith(".mkv")) ||
                        (destinationUrl.endsWith(".flv"))) {
                    menuItems.add(getString(R.string.WBDownloadFile));
                }
            }
        }

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(activity, R.layout.dialog_item, menuItems);
        // Created before the listener, so the helper is ready for whichever action the user picks.
        actionHelper = new MultiAdapter(activity.getApplicationContext());
        alertDialog.setAdapter(adapter, new DialogClickListener2(this, destinationUrl, 1));

        return alertDialog.create();
    }
}
