/*
 * Handles one click for many different screens, choosing the action by an integer kind fixed at
 * construction and casting the owner and payload to the types that kind expects. Adapters and
 * activities build one instance per clickable view, so a mismatched pair fails with
 * ClassCastException at click time, not at construction. Each branch reads state from its owner
 * (an activity, fragment or list), performs an action such as opening a page, saving, printing or
 * toggling desktop mode, and returns. No branch falls through to another.
 */
package app.extensions;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;

import app.favicon.FaviconLoader;
import app.history.DatabaseTask;
import app.history.HistoryItem;
import app.history.SearchRepository;
import app.handlers.ExtensionActionTask;
import app.handlers.ReadingViewHolder;
import app.handlers.SearchEngineImageListener;
import app.suggest.BookmarkAdapter2;

import kotlin.jvm.internal.Intrinsics;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;

import fenromex.msearch.R;
import fenromex.msearch.data.history.SaveBookmark;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.data.item.rest.Extension;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivityBookmarks;
import fenromex.msearch.ui.activity.ActivityChangeBookmark;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySettingsTheme;
import fenromex.msearch.ui.activity.FragmentSaveBookmarkList;
import fenromex.msearch.ui.activity.VisualHistoryActivity;
import fenromex.msearch.ui.fragments.BookmarkViewHolder2;
import fenromex.msearch.ui.fragments.BrowserPageFragment;
import fenromex.msearch.ui.fragments.DelayedActionRunnable;
import fenromex.msearch.ui.fragments.HistoryAdapter;
import fenromex.msearch.ui.fragments.HistoryListFragment;
import fenromex.msearch.ui.fragments.LinkMenuFragment;
import fenromex.msearch.ui.fragments.MobileUrlLoader;
import fenromex.msearch.ui.fragments.VisualHistoryAdapter;
import fenromex.msearch.ui.fragments.VisualHistoryFragment2;
import fenromex.msearch.ui.fragments.WebDialogFragment;
import fenromex.msearch.ui.view.ImageViewWithLoadListener;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

/**
 * <p>Реализация прослушивания нажатия на экран.</p>
 */
public final class ClickHandler implements View.OnClickListener
{
    /**
     * <p>Поле родительского объекта.</p>
     */
    public final Object owner;

    /**
     * <p>Поле типа int</p> - вид нажатия.
     */
    public final int kind;

    /**
     * <p>Поле нагрузки события.</p>
     */
    public final Object payload;

    /**
     * <p>Конструктор класса {@link @app.extensions.ClickHandler}.</p> прослушивания нажатия на экран.
     */
    public ClickHandler(int kind, Object owner, Object payload)
    {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * <p>Обработчик нажатия на элемент экрана.</p>
     * <p>Используется для выполнения различных действий в зависимости от типа нажатия.
     * Обрабатывает клики на элементы и вызывает соответствующие методы для выполнения нужных операций.</p>
     */
    @Override
    public final void onClick(View view)
    {
        int i = this.kind;
        Object obj1 = this.payload;
        Object obj2 = this.owner;

        // The owner/payload pairs by kind are: 0 ExtensionAdapter/String URL, 1 ColorAdapter/color
        // String, 2 SearchEngineImageListener/String, 3 ActivitySettingsTheme/RadioButton, 4
        // SaveBookmarkAdapter/SaveBookmark, 5 SaveBookmarkAdapter/ReadingViewHolder, 6
        // VisualHistoryAdapter/VisualHistoryItem, 7 HistoryAdapter/BookmarkViewHolder2, 8
        // app.suggest.ExtensionAdapter/Extension. Any other kind expects BookmarkAdapter2/Bookmark.
        switch (i)
        {
            case 0:
            {
                // ExtensionAdapter attaches kind 0 to its more-info text; the URL opens in a new
                // ActivitySearchEngine started from the adapter's activity.
                ExtensionAdapter adapter = (ExtensionAdapter)obj2;

                String url = (String)obj1;
                Intrinsics.checkNotNullParameter(adapter, "this$0");

                Context context = adapter.activity;
                Intent intent = new Intent(context, ActivitySearchEngine.class);
                intent.putExtra("search_engine_url", url);

                context.startActivity(intent);

                return;
            }
            case 1:
            {
                // The color payload is written to the bookmark being edited and flagged as
                // user-chosen, then the favicon preview is reloaded so it shows the new
                // background.
                app.handlers.VisualHistoryAdapter colorAdapter = (app.handlers.VisualHistoryAdapter)obj2;

                String color = (String)obj1;

                ActivityChangeBookmark activityChangeBookmark = (ActivityChangeBookmark)colorAdapter.owner;
                activityChangeBookmark.bookmark.setBackColor(color);
                activityChangeBookmark.bookmark.setUserColor(true);

                ImageViewWithLoadListener iconView = activityChangeBookmark.faviconView;
                String host = StringUtils.formatHost(Uri.parse(activityChangeBookmark.bookmark.getUrl()).getAuthority());
                Bookmark bookmark = activityChangeBookmark.bookmark;
                FaviconLoader.loadFavicon(colorAdapter.context, iconView, true, host, bookmark);

                return;
            }
            case 2:
            {
                SearchEngineImageListener imageListener = (SearchEngineImageListener)obj2;

                String value = (String)obj1;
                ActivitySearchEngine activitySearchEngine = imageListener.engine;
                // For a lootbox button, its id is stored under last_open_lootbox_id in the app
                // preferences before anything else happens.
                if (activitySearchEngine.smartButtonData.isLootbox())
                    activitySearchEngine.appParams.prefs.edit().putInt("last_open_lootbox_id", activitySearchEngine.smartButtonData.id).apply();

                AppInfo.SmartButton smartButton = activitySearchEngine.smartButtonData;
                int intValue = smartButton.id;

                String str = smartButton.type;
                //Интеграция с AppMetrica
                HashMap<String, Object> params = new HashMap<>();
                // Every tap reports a LootBoxTap event carrying the button's id and type, whether
                // or not it is a lootbox.
                params.put("id", intValue);
                params.put("type", str);
                AppMetrica.reportEvent("LootBoxTap", params);

                //Смотрим по настройке включен ли звук
                AppInfo.SmartButton sound = activitySearchEngine.appParams.getSmartButton();
                // The sound is checked against the app-wide smart button settings, not the button
                // shown. It plays only when that button is a lootbox and its sound value is
                // neither empty nor "0".
                if (sound != null ? sound.isLootbox() : false)
                {
                    AppInfo.SmartButton lootBoxSound = activitySearchEngine.appParams.getSmartButton();
                    boolean isSoundExist = lootBoxSound != null && !StringUtils.isEmpty(lootBoxSound.sound) && !"0".equals(lootBoxSound.sound);
                    if (isSoundExist)
                    {
                        MediaPlayer mediaPlayer = MediaPlayer.create(activitySearchEngine.appContext, R.raw.lootbox_tap);
                        // Playback runs at 20% of full volume on both channels, and the completion
                        // listener releases the player, so each tap frees its own instance when
                        // the sound ends.
                        mediaPlayer.setVolume(0.2f, 0.2f);
                        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                        mediaPlayer.start();
                    }
                }

                String str2 = activitySearchEngine.smartButtonData.action_target;
                // action_target chooses where the payload goes: popup opens a web dialog, newtab
                // shows the link menu, and null or any other value submits it as a search.
                if (str2 == null)
                    activitySearchEngine.submitSearch(value);
                else if (str2.equals("popup"))
                    WebDialogFragment.show(activitySearchEngine, value, activitySearchEngine.smartButtonData, 0, 0);
                else if (str2.equals("newtab"))
                    LinkMenuFragment.showLinkMenu(value, true, activitySearchEngine);
                else
                    activitySearchEngine.submitSearch(value);

                // The smart button is hidden after every tap, whichever route was taken.
                activitySearchEngine.hideSmartButton(true);

                return;
            }
            case 3:
            {
                ActivitySettingsTheme activitySettingsTheme = (ActivitySettingsTheme)obj2;
                RadioButton button = (RadioButton)obj1;

                // Both the light theme button and the tapped button are checked and theme value 6
                // is stored. A programmatic click on backWhiteView then runs that view's own
                // listener.
                activitySettingsTheme.lightThemeButton.setChecked(true);
                activitySettingsTheme.theme.setTheme(6);

                button.setChecked(true);
                activitySettingsTheme.backWhiteView.performClick();

                ToastHelper.show(activitySettingsTheme, activitySettingsTheme.getString(R.string.MainPageDefThemeSuccess), 1);

                return;
            }
            case 4:
            {
                FragmentSaveBookmarkList saveBookmarkList = ((app.handlers.HistoryAdapter)obj2).fragment;
                SaveBookmark saveBookmark = (SaveBookmark)obj1;

                // With openInCurrentBrowser set, the web-archive URL is returned through
                // ActivityBookmarks.finishWithUrl; otherwise it opens in a fresh
                // ActivitySearchEngine.
                if (saveBookmarkList.openInCurrentBrowser)
                    ActivityBookmarks.finishWithUrl(saveBookmarkList.getActivity(), saveBookmark.webArchiveUrl, saveBookmarkList.openInCurrentBrowser);
                else
                {
                    Intent intent2 = new Intent(saveBookmarkList.getActivity(), ActivitySearchEngine.class);
                    intent2.putExtra("search_engine_url", saveBookmark.webArchiveUrl);
                    saveBookmarkList.startActivity(intent2);
                }

                return;
            }
            case 5:
            {
                FragmentSaveBookmarkList bookmarkList = ((app.handlers.HistoryAdapter)obj2).fragment;
                ReadingViewHolder readingViewHolder = (ReadingViewHolder)obj1;

                // getAdapterPosition gives the row's position at click time, not when the listener
                // was built, so the item deleted from the fragment's list matches the row even
                // after earlier rows moved.
                bookmarkList.database.deleteBookmark(bookmarkList.appContext, (SaveBookmark)bookmarkList.items.get(readingViewHolder.getAdapterPosition()));

                return;
            }
            case 6:
            {
                VisualHistoryAdapter visualHistoryAdapter = (VisualHistoryAdapter)obj2;
                VisualHistoryItem historyItem = (VisualHistoryItem)obj1;

                VisualHistoryActivity visualHistoryActivity = visualHistoryAdapter.fragment.historyActivity;
                // The item opens only while the fragment holds its history activity; otherwise the
                // click does nothing.
                if (visualHistoryActivity != null)
                    VisualHistoryFragment2.openItem(visualHistoryActivity, historyItem, false);

                return;
            }
            case 7:
            {
                HistoryAdapter historyAdapter1 = (HistoryAdapter)obj2;

                BookmarkViewHolder2 holder2 = (BookmarkViewHolder2)obj1;

                HistoryListFragment listFragment = historyAdapter1.fragment;
                SearchRepository historyDatabase = listFragment.historyDatabase;
                HistoryItem historyItem2 = (HistoryItem)listFragment.items.get(holder2.getAdapterPosition());

                // The history item at the holder's current position goes to a DatabaseTask with
                // mode 2, which runs on a new thread so the database call stays off the UI thread.
                DatabaseTask databaseTask = new DatabaseTask(historyDatabase, historyItem2, 2);
                new Thread(databaseTask).start();

                return;
            }
            case 8:
            {
                app.suggest.ExtensionAdapter extensionAdapter = (app.suggest.ExtensionAdapter)obj2;
                Extension extension = (Extension)obj1;

                String str2 = extensionAdapter.source;
                ActivitySearchEngine activityWeb = (ActivitySearchEngine)extensionAdapter.host;
                // When the adapter's modeFlag is set, an open dialog tagged ShareDialogFragment is
                // dismissed before the action runs.
                if (extensionAdapter.modeFlag)
                {
                    Fragment findFragmentByTag = activityWeb.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment");
                    if (findFragmentByTag instanceof DialogFragment)
                        ((DialogFragment)findFragmentByTag).dismiss();
                }

                String currentPage = activityWeb.getCurrentUrl();
                String actionName = extension.action;

                int actionCode;
                // The action name maps to a code: pc_mode 0, open_url 1, save_page 2,
                // open_url_in_new_tab 3, save_to_pdf 4, anything else -1.
                switch (actionName)
                {
                    case "pc_mode":
                    {
                        actionCode = 0;
                        break;
                    }
                    case "open_url":
                    {
                        actionCode = 1;
                        break;
                    }
                    case "save_page":
                    {
                        actionCode = 2;
                        break;
                    }
                    case "open_url_in_new_tab":
                    {
                        actionCode = 3;
                        break;
                    }
                    case "save_to_pdf":
                    {
                        actionCode = 4;
                        break;
                    }
                    default:
                    {
                        actionCode = -1;
                    }
                }

                // The nested checks route the codes. 2 saves the page and 4 prints. 1 and 3 both
                // skip to the action-URL block below. -1 fails every test and returns at the
                // code-4 check without doing anything. Code 0 skips this whole block and goes to
                // desktop mode.
                if (actionCode != 0)
                {
                    if (actionCode != 1)
                    {
                        if (actionCode == 2)
                        {
                            // Analytics is reported with the extension's English title, the
                            // current page and the adapter's source before the archive is saved.
                            ActivityAnalitics.reportExtensionClick(extension.title.en, currentPage, str2);
                            activityWeb.saveWebArchivePage();

                            return;
                        }
                        if (actionCode != 3)
                        {
                            if (actionCode != 4)
                                return;

                            ActivityAnalitics.reportExtensionClick(extension.title.en, currentPage, str2);
                            // Printing needs an open tab with a WebView; without one the branch
                            // returns after reporting analytics only.
                            if (activityWeb.currentTab != null)
                            {
                                BrowserPageFragment currentBrowserPageFragment = activityWeb.currentTab;
                                WebView webView = currentBrowserPageFragment.webView;
                                if (webView != null)
                                {
                                    String str5 = currentBrowserPageFragment.browserController.title;
                                    // The start toast appears before the SDK check, so on older
                                    // devices the error toast follows it.
                                    ToastHelper.show(activityWeb, activityWeb.getString(R.string.TransformToPpfStart), 0);

                                    if (Build.VERSION.SDK_INT >= 21)
                                    {
                                        PrintManager printManager = (PrintManager)activityWeb.getSystemService("print");
                                        // The job name falls back to the app name plus "
                                        // WebDocument" when the page has no title, and is cut to
                                        // 100 characters: a 130-character title keeps its first
                                        // 100.
                                        if (StringUtils.isEmpty(str5))
                                            str5 = activityWeb.getString(R.string.app_name) + " WebDocument";
                                        if (str5.length() > 100)
                                            str5 = str5.substring(0, 100);

                                        // The WebView renders itself through its own print
                                        // adapter, and PrintManager starts the job with default
                                        // attributes.
                                        PrintDocumentAdapter printDocumentAdapter = webView.createPrintDocumentAdapter(str5);
                                        PrintAttributes build = new PrintAttributes.Builder().build();

                                        printManager.print(str5, printDocumentAdapter, build);
                                    }
                                    else
                                        ToastHelper.show(activityWeb, activityWeb.getString(R.string.TransformToPpfError), 1);
                                }
                            }

                            return;
                        }
                    }

                    String extUrl = extension.action_url;
                    // Both open_url and open_url_in_new_tab need a non-empty action_url and
                    // current page. The task carrying the activity, URL, extension, page and
                    // source then goes to SearchRepository.openSavedPage with the current page;
                    // otherwise the click is ignored.
                    if (!TextUtils.isEmpty(extUrl) && !TextUtils.isEmpty(currentPage))
                    {
                        ExtensionActionTask extensionActionTask = new ExtensionActionTask(activityWeb, extUrl, extension, currentPage, str2);

                        SearchRepository.openSavedPage(activityWeb, extensionActionTask, currentPage);
                    }

                    return;
                }
                // Desktop mode needs an open tab; with none, nothing happens and no analytics is
                // sent.
                if (activityWeb.currentTab == null)
                    return;

                activityWeb.hideKeyboard();
                activityWeb.searchClosed = true;

                BrowserPageFragment browserPageFragment = activityWeb.currentTab;
                WebView webView = browserPageFragment.webView;
                if (webView != null)
                {
                    String str = webView.getSettings().getUserAgentString();
                    // A WebView already using this fixed desktop user-agent string is in PC mode,
                    // so this branch turns it off. The tab's stored user agent is applied again
                    // and the page is reopened through MobileUrlLoader with mode 0.
                    if (str.equals("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/133.0.0.0 YaBrowser/25.2.0.2118 Yowser/2.5 Safari/537.36"))
                    {
                        browserPageFragment.applyUserAgent(browserPageFragment.userAgent);
                        browserPageFragment.pcModeEnabled = false;

                        ActivitySearchEngine searchEngine = browserPageFragment.searchEngineActivity;
                        String url = browserPageFragment.webView.getUrl();
                        MobileUrlLoader urlLoader = new MobileUrlLoader(browserPageFragment, 0);
                        SearchRepository.openSavedPage(searchEngine, urlLoader, url);
                    }
                    else
                    {
                        // Otherwise PC mode is turned on. User-agent metadata is set only where
                        // the tab reports support, and a DelayedActionRunnable with mode 1 is
                        // posted to the WebView's queue, so it runs after this click returns.
                        if (browserPageFragment.userAgentMetadataSupported)
                            WebSettingsCompat.setUserAgentMetadata(browserPageFragment.webView.getSettings(), browserPageFragment.userAgentMetadata);

                        DelayedActionRunnable delayedAction = new DelayedActionRunnable(browserPageFragment, 1);
                        browserPageFragment.webView.post(delayedAction);
                        browserPageFragment.pcModeEnabled = true;

                        String currentUrl = browserPageFragment.webView.getUrl();
                        // With no current URL the WebView simply reloads; otherwise
                        // MobileUrlLoader with mode 1 reopens that URL through
                        // SearchRepository.openSavedPage.
                        if (StringUtils.isEmpty(currentUrl))
                            browserPageFragment.webView.reload();
                        else
                        {
                            ActivitySearchEngine searchEngine = browserPageFragment.searchEngineActivity;
                            MobileUrlLoader urlLoader = new MobileUrlLoader(browserPageFragment, 1);
                            SearchRepository.openSavedPage(searchEngine, urlLoader, currentUrl);
                        }
                    }
                    // The PC-mode icon is refreshed with true in both directions. The analytics
                    // event below is sent even if the tab had no WebView.
                    browserPageFragment.searchEngineActivity.updatePcModeIcon(true);
                }
                ActivityAnalitics.reportExtensionClick(extension.title.en, currentPage, str2);
                return;
            }
            default:
            {
                BookmarkAdapter2 adapter = (BookmarkAdapter2)obj2;
                Bookmark item = (Bookmark)obj1;

                boolean animateItems = BookmarkAdapter2.animateItems;

                // Unhiding only clears the flag, while hiding also moves the bookmark to the end
                // of the list by removing and appending it.
                if (item.isHidden())
                    item.setHidden(false);
                else
                {
                    item.setHidden(true);

                    adapter.items.remove(item);
                    adapter.items.add(item);
                }

                // The shared static animateItems flag is cleared for every BookmarkAdapter2, then
                // reorder runs and the whole list is redrawn with notifyDataSetChanged.
                BookmarkAdapter2.animateItems = false;
                adapter.reorder();
                adapter.notifyDataSetChanged();

                return;
            }
        }
    }
}
