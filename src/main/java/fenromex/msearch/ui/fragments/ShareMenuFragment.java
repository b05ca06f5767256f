/*
 * Builds the browser's bottom menu dialog and routes each tapped row to an action on the hosting
 * ActivitySearchEngine, usually closing the dialog afterwards. onCreateView reads the fragment
 * arguments and default SharedPreferences to set the first state of the page actions, font slider,
 * incognito and night-mode icons and ad-block switch. It also fills a four-column grid of
 * extensions. The starting font size captured there is compared again in onDestroy. The fragment
 * stays registered on the default EventBus from onCreate to onDestroy, so a SavePageEvent
 * refreshes the extension grid while the menu exists.
 */
package fenromex.msearch.ui.fragments;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;

import app.download.ImageFiles;
import events.CloseScreenEvent;
import events.ListRefreshEvent;
import events.SavePageEvent;
import app.handlers.CheckedChangeListener;
import app.handlers.SeekBarChangeListener;
import app.handlers.SearchEngineUpdateTask;
import app.network.FaviconLoader;
import fenromex.msearch.R;
import fenromex.msearch.SearchApp;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivityChangeBookmark;
import fenromex.msearch.ui.activity.ActivityExtensions;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySettings;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.HelperDispatcher;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StatsCounter;
import fenromex.msearch.util.helpers.StyleManager;
import fenromex.msearch.util.helpers.ToastHelper;
import fenromex.msearch.util.helpers.VisualHistory;
import fenromex.msearch.util.helpers.WebProfileManager;
import app.suggest.ExtensionAdapter;
import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareMenuFragment extends BaseThemeFragment implements View.OnClickListener {

    public ActivitySearchEngine searchActivity;
    public Bundle arguments;
    /**
     * Null when the arguments carry no reading item; the page rows are then left without click
     * listeners.
     */
    public ReadingItem readingItem = null;
    public View favourLayout;
    public Window dialogWindow;
    public Dialog dialog;
    public ExtensionAdapter extensionAdapter;
    public Context appContext;

    public ImageView incognitoIcon;
    public ImageView nightModeIcon;
    public WebProfileManager privateModeHelper;
    public SeekBar fontSeekBar;
    public TextView fontSizeText;
    public int fontSize = 35;
    public SharedPreferences prefs;
    public int adsBlockCount = 0;
    public TextView adsBlockCountText;
    public ImageView refreshIcon;
    public TextView nightModeText;
    /**
     * Threshold for the blocked-ads badge: the count must be greater than this to be shown.
     */
    public static final int ZERO = 0;
    public boolean limitAds = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; a fragment registered twice would make EventBus
        // throw, so registration is kept out of onCreateView.
        EventBus.getDefault().register(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be an ActivitySearchEngine, or this cast throws.
        searchActivity = (ActivitySearchEngine) getActivity();
        appContext = searchActivity.getApplicationContext();
        privateModeHelper = WebProfileManager.getInstance(appContext);
        View v = inflater.inflate(R.layout.dialog_fragment_share, null);

        v.findViewById(R.id.layoutAddTab).setOnClickListener(this);

        dialog = getDialog();
        dialogWindow = dialog.getWindow();
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getAttributes().windowAnimations = R.style.DialogShareAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        v.findViewById(R.id.btnCancel).setOnClickListener(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(searchActivity.getApplicationContext());
        // Arguments are dereferenced without a check, so the fragment must be created with a
        // Bundle.
        arguments = getArguments();

        adsBlockCount = arguments.getInt("arg_ads_block_count", 0);
        readingItem = arguments.getParcelable("arg_reading_item");

        favourLayout = v.findViewById(R.id.vgAddFavour);
        fontSizeText = (TextView) v.findViewById(R.id.tvFontSize);
        TextView tvCoins = (TextView) v.findViewById(R.id.tvCoins);
        int mealCount = StatsCounter.getInstance(appContext).getCoinCount();
        tvCoins.setText(String.valueOf(mealCount));

        // Favourites, reading list, copy link and share all read readingItem in onClick, so they
        // are wired only when it exists.
        if (readingItem != null) {
            v.findViewById(R.id.shareLayout).setVisibility(View.VISIBLE);
            favourLayout.setOnClickListener(this);

            View vgAddReadable = v.findViewById(R.id.vgAddReadable);
            vgAddReadable.setOnClickListener(this);

            View vgCopyLink = v.findViewById(R.id.vgCopyLink);
            vgCopyLink.setOnClickListener(this);

            View vgShare = v.findViewById(R.id.vgShare);
            vgShare.setOnClickListener(this);
        }

        View vgResetFont = v.findViewById(R.id.ivResetFont);
        vgResetFont.setOnClickListener(this);

        fontSeekBar = (SeekBar) v.findViewById(R.id.seekBarFont);
        // Progress 35 is both the default and the value the reset button restores. fontSize keeps
        // this starting value so that onDestroy can tell whether the user changed it.
        fontSize = prefs.getInt("pref_browser_font_size_new", 35);

        // The label shows progress plus 70 as a percentage. For example, progress 35 reads "105%"
        // and progress 0 reads "70%".
        fontSizeText.setText(fontSize + 70 + "%");
        fontSeekBar.setProgress(fontSize);

        // Tint setters exist only from Lollipop on; any failure while tinting is swallowed,
        // leaving the default colours.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fontSeekBar.setThumbTintList(
                        ColorStateList.valueOf(StyleManager.getInstance(getActivity().getApplicationContext()).getToolbarColor()));
                fontSeekBar.setProgressTintList(
                        ColorStateList.valueOf(StyleManager.getInstance(getActivity().getApplicationContext()).getToolbarColor()));
            }
        } catch (Exception e) {
        }
        fontSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this, 2));

        incognitoIcon = (ImageView) v.findViewById(R.id.ivIncognitoMenu);
        // The icon reflects the current private-mode state when the menu opens.
        incognitoIcon.setImageResource(privateModeHelper.privateMode ? R.drawable.menu_incognito_on : R.drawable.menu_incognito_off);

        View vgDownLoadList = v.findViewById(R.id.vgDownLoadList);
        vgDownLoadList.setOnClickListener(this);

        View vgQuit = v.findViewById(R.id.vgQuit);
        vgQuit.setOnClickListener(this);

        View vgSettings = v.findViewById(R.id.vgSettings);
        vgSettings.setOnClickListener(this);

        View vgTextSearch = v.findViewById(R.id.ivTextSearch);
        vgTextSearch.setOnClickListener(this);

        v.findViewById(R.id.layoutPrivateMode).setOnClickListener(this);

        nightModeText = (TextView) v.findViewById(R.id.tvNightMode);
        nightModeIcon = (ImageView) v.findViewById(R.id.ivNightMode);

        // The icon shows the mode a tap switches to, so a day icon appears while night mode is on.
        // The text label is shown only where R.bool.isBigPhone is true and is hidden otherwise.
        boolean isBigPhone = appContext.getResources().getBoolean(R.bool.isBigPhone);

        boolean effectiveNightMode = prefs.getBoolean("night_mode_on", false);
        if (effectiveNightMode) {
            nightModeIcon.setImageResource(R.drawable.day_button);
            if (isBigPhone) {
                nightModeText.setText(R.string.WBVNightModeDay);
            } else {
                nightModeText.setVisibility(View.GONE);
            }
        } else {
            nightModeIcon.setImageResource(R.drawable.night_button);
            if (isBigPhone) {
                nightModeText.setText(R.string.WBVNightModeNight);
            } else {
                nightModeText.setVisibility(View.GONE);
            }
        }

        View layoutNightMode = v.findViewById(R.id.layoutNightMode);

        layoutNightMode.setOnClickListener(this);
        layoutNightMode.setOnLongClickListener(new BrowserLongClickListener(this, 0));

        limitAds = prefs.getBoolean("pref_limit_ads", false);
        adsBlockCountText = (TextView) v.findViewById(R.id.tvAdsBlockCount);
        // On screens where R.bool.After380dp is false, the full Russian ad-blocking title is
        // replaced by its abbreviation. Any other text, such as another locale's title, fails the
        // exact match and stays unchanged.
        if (!appContext.getResources().getBoolean(R.bool.After380dp)) {
            TextView tvBlockAdsTitle = (TextView) v.findViewById(R.id.tvBlockAdsTitle);
            if ("Блокировка рекламы".equals(tvBlockAdsTitle.getText().toString())) {
                tvBlockAdsTitle.setText("Блок. рекламы");
            }
        }

        adsBlockCountText.setOnClickListener(this);

        refreshIcon = (ImageView) v.findViewById(R.id.ivRefreshBrowser);
        refreshIcon.setOnClickListener(this);
        Drawable listSettingsImg = ContextCompat.getDrawable(appContext, R.drawable.circle_find);
        // SRC_ATOP paints the toolbar colour over the drawable's opaque pixels only, keeping its
        // shape.
        listSettingsImg.setColorFilter(StyleManager.getInstance(appContext).getToolbarColor(), PorterDuff.Mode.SRC_ATOP);
        refreshIcon.setBackground(listSettingsImg);

        // The badge appears only when at least one ad was blocked and ad limiting is on; otherwise
        // it keeps its layout visibility.
        if (adsBlockCount > ZERO && limitAds) {
            adsBlockCountText.setText(String.valueOf(adsBlockCount));
            adsBlockCountText.setVisibility(View.VISIBLE);
        }

        SwitchMaterial switcherAdsBlock = (SwitchMaterial) v.findViewById(R.id.switcherAdsBlock);

        switcherAdsBlock.setChecked(limitAds);
        switcherAdsBlock.setOnCheckedChangeListener(new CheckedChangeListener(this, 2));

        RecyclerView rvExtension = (RecyclerView) v.findViewById(R.id.rvExtension);

        GridLayoutManager layoutManager = new GridLayoutManager(appContext, 4);

        rvExtension.setLayoutManager(layoutManager);
        extensionAdapter = new ExtensionAdapter(getActivity(), searchActivity, true, "menu");
        rvExtension.setAdapter(extensionAdapter);
        // Extensions are loaded before noExtensions is read, so the flag reflects the loaded list.
        extensionAdapter.reloadExtensions();

        // The add-ons button is shown only when there are no extensions to fill the grid.
        if (extensionAdapter.noExtensions) {
            View ibAddons = v.findViewById(R.id.ibAddons);
            ibAddons.setVisibility(View.VISIBLE);
            ibAddons.setOnClickListener(this);
        }

        View ibShare = v.findViewById(R.id.ibShare);
        ibShare.setOnClickListener(this);

        View ibSiteSearch = v.findViewById(R.id.ibSiteSearch);
        ibSiteSearch.setOnClickListener(this);

        return v;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // fontSize still holds the value read when the view was built. For example, a menu opened
        // at 35 and closed at 50 reports fontSize 50, while one closed at 35 reports nothing.
        int currentFontSize = fontSeekBar.getProgress();

        if (fontSize != currentFontSize) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("fontSize", currentFontSize);
            AppMetrica.reportEvent("ChangeTextSize", params);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Widens the dialog to full screen width once it is shown; the bottom gravity set in
        // onCreateView keeps it at the foot of the screen.
        final WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);
    }

    /**
     * Re-enables the favourites row that onClick disables while the favicon lookup runs. It then
     * opens the bookmark editor for a bookmark built from readingItem, so readingItem must be
     * non-null here. The editor is started from the activity with request code 1, and the menu is
     * closed.
     */
    public final void openAddBookmark(String iconUrl) {
        favourLayout.setClickable(true);

        Intent intent = new Intent(searchActivity, ActivityChangeBookmark.class);
        intent.putExtra("reading_item",
                new Bookmark(-777, iconUrl, readingItem.getTitle(),
                        readingItem.getUrl(), "", false));
        intent.putExtra("bookmark_hide", true);
        intent.putExtra("extra_edit_bookmark_from_main", true);
        intent.putExtra("from_browser_add_extra", true);


        if (searchActivity != null) {
            searchActivity.startActivityForResult(intent, 1);
        }

        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * Turning private mode on also clears the visual history and opens a new empty tab; turning it
     * off only updates the icon and shows a toast. Both paths post ListRefreshEvent and close the
     * menu.
     */
    public final void togglePrivateMode() {
        WebProfileManager profileManager = privateModeHelper;
        if (profileManager.privateMode) {
            profileManager.setPrivateMode(false);
            ActivityAnalitics.reportPrivateMode("Browser", false);
            incognitoIcon.setImageResource(R.drawable.menu_incognito_off);
            ToastHelper.showToast(R.string.PrivateModeOff, 0, appContext);
        } else {
            profileManager.setPrivateMode(true);
            ActivityAnalitics.reportPrivateMode("Browser", true);
            VisualHistory.getInstance(appContext).clear();
            incognitoIcon.setImageResource(R.drawable.menu_incognito_on);
            ToastHelper.showToast(R.string.PrivateModeOn, 0, appContext);
            LinkMenuFragment.openInNewTab(searchActivity, "", true, null, "menu");
        }

        EventBus.getDefault().post(new ListRefreshEvent());

        dialog.cancel();
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            ActivityAnalitics.reportBrowserMenuClick("close");
            dialog.cancel();
        } else if (id == R.id.vgAddFavour) {
            // Local file pages cannot be bookmarked; a failure toast is shown instead, but the
            // favourites click is still reported.
            if (HelperDispatcher.getInstance(appContext).isLocalFileUrl(readingItem.getUrl())) {
                ToastHelper.showToast(R.string.WBVAddedToBookmarksFaderFail, 0, appContext);
            } else {
                // The row stays unclickable so repeated taps cannot start more favicon lookups;
                // openAddBookmark makes it clickable again.
                favourLayout.setClickable(false);

                new FaviconLoader(arguments.getString("arg_site_page"), "get_page_icon").callback =
                        new AddBookmarkCallback(this, 0);
            }

            ActivityAnalitics.reportBrowserMenuClick("favorites");
        } else if (id == R.id.vgAddReadable) {
            searchActivity.toggleReadingItem(readingItem, true, false);
            dialog.cancel();

            ActivityAnalitics.reportBrowserMenuClick("reading-list");
        } else if (id == R.id.vgCopyLink) {
            ClipboardManager clipboard = (ClipboardManager) searchActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("site_url", readingItem.getUrl());
            clipboard.setPrimaryClip(clip);
            ToastHelper.showToast(R.string.PBURLHasBeenCopied, 0, searchActivity);
            dialog.cancel();

            ActivityAnalitics.reportBrowserMenuClick("copy");
        } else if (id == R.id.vgShare) {
            new IntentHelper(searchActivity).shareReadingItemToApps(readingItem, false);
            dialog.cancel();

            ActivityAnalitics.reportBrowserMenuClick("share");
        } else if (id == R.id.vgDownLoadList) {
            ImageFiles.openDownloadsList(getActivity());
            dialog.cancel();

            ActivityAnalitics.reportBrowserMenuClick("downloads");
        } else if (id == R.id.vgQuit) {
            // Both exit-cleanup preferences default to false.
            boolean clearHistory = prefs.getBoolean("pref_clear_history_after_exit", false);
            boolean visualHistoryClear = prefs.getBoolean("pref_clear_while_exit", false);

            WebProfileManager profileManager = privateModeHelper;
            // Leaving private mode already clears the visual history, so both preference-driven
            // clears are switched off.
            if (profileManager.privateMode) {
                profileManager.setPrivateMode(false);
                VisualHistory.getInstance(appContext).clear();

                clearHistory = false;
                visualHistoryClear = false;
            }

            // The clearApplicationData result picks which preference applies. For example, with
            // private mode off, a false result and clearHistory true, the visual history is
            // disabled and cleared. With a true result, only visualHistoryClear decides.
            if (NewMainActivity.clearApplicationData(appContext, false)) {
                if (visualHistoryClear) {
                    VisualHistory visualHistory = VisualHistory.getInstance(appContext);
                    visualHistory.enabled = false;
                    visualHistory.clear();
                }
            } else if (clearHistory) {
                VisualHistory visualHistory = VisualHistory.getInstance(appContext);
                visualHistory.enabled = false;
                visualHistory.clear();
            }

            // This branch does not cancel the dialog; CloseScreenEvent is posted and the app's
            // nightChecked flag is reset.
            EventBus.getDefault().post(new CloseScreenEvent());

            SearchApp app = (SearchApp) getActivity().getApplication();
            app.nightChecked = false;

            ActivityAnalitics.reportBrowserMenuClick("exit");
        } else if (id == R.id.vgSettings) {
            getActivity().startActivityForResult(new Intent(getActivity(), ActivitySettings.class), 1);
            dialog.cancel();

            ActivityAnalitics.reportBrowserMenuClick("settings");
        } else if (id == R.id.ivResetFont) {
            // 35 is the same default used when the preference is read in onCreateView.
            fontSeekBar.setProgress(35);
        } else if (id == R.id.ivTextSearch) {
            ActivityAnalitics.reportBrowserMenuClick("search-in-page");
            searchActivity.showTextSearch();
            dialog.cancel();
        } else if (id == R.id.layoutPrivateMode) {
            ActivityAnalitics.reportBrowserMenuClick("incognito");

            // The incognito explanation dialog is shown while show_incognito_dialog is true, which
            // is its default; once false, the menu toggles private mode directly.
            if (prefs.getBoolean("show_incognito_dialog", true)) {
                IncognitoDialogFragment.showIncognitoDialog(getActivity());
            } else {
                togglePrivateMode();
            }
        } else if (id == R.id.layoutNightMode) {
            // Turning night mode off happens here at once, while turning it on goes through
            // NightModeDialogFragment.
            boolean effectiveNightMode = prefs.getBoolean("night_mode_on", false);
            if (effectiveNightMode) {
                ActivityAnalitics.reportBrowserMenuClick("daylight");
                dialog.cancel();

                ActivityAnalitics.reportNightmodeOff("browser");

                StyleManager.getInstance(appContext).setNightMode(requireContext(), false, true);
            } else {
                ActivityAnalitics.reportBrowserMenuClick("night");
                NightModeDialogFragment.show(getActivity(), "browser");
                dialog.cancel();
            }
        } else if (id == R.id.ibShare) {
            // Dismiss the dialog registered under this tag before sharing the page
            Fragment shareDialog = searchActivity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment");
            if (shareDialog instanceof DialogFragment) {
                ((DialogFragment) shareDialog).dismiss();
            }
            String url = searchActivity.getCurrentUrl();
            // Page info is loaded only when the current tab has a non-empty URL.
            if (!TextUtils.isEmpty(url)) {
                searchActivity.loadPageInfo(url, new SearchEngineUpdateTask(searchActivity, 2));
            }
        } else if (id == R.id.ivRefreshBrowser) {
            // Reload is skipped when there is no current tab or web view, but the menu is
            // dismissed either way.
            if (searchActivity.currentTab != null && searchActivity.currentTab.webView != null) {
                searchActivity.currentTab.webView.reload();
            }

            dismiss();
        } else if (id == R.id.ibAddons) {
            ActivityExtensions.start(getActivity(), "browser_menu");
        } else if (id == R.id.tvAdsBlockCount) {
            AppMetrica.reportEvent("logAdBlockStatsClick");
        } else if (id == R.id.layoutAddTab) {
            ActivityAnalitics.reportBrowserMenuClick("newtab");
            LinkMenuFragment.openInNewTab(searchActivity, "", true, null, "menu");
            dismiss();
        } else if (id == R.id.ibSiteSearch) {
            searchActivity.showTextSearch();
            dialog.dismiss();
        }
    }

    /**
     * Runs on the main thread because it refreshes the extension grid's adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SavePageEvent event) {
        extensionAdapter.reloadExtensions();
    }

}
