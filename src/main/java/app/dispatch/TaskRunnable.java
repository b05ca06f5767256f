/*
 * Wraps a numeric job id, a receiver object and one argument in a Runnable, so assorted storage,
 * UI, banner and callback work can be queued or posted with runOnUiThread as plain Runnables.
 * run() switches on taskId, casts target and argument to the types that branch expects, does the
 * work and returns; an id paired with objects of the wrong type fails with a ClassCastException.
 * Some branches chain further work: id 16 looks up a bookmark and posts a new TaskRunnable with id
 * 17 on the UI thread, and id 11 hands its export result to ActionRunnable or DeferredAction the
 * same way. Any id without its own case falls into the default branch, which hands a Bitmap to a
 * BitmapLoader callback.
 */
package app.dispatch;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import app.download.ImageFiles;
import events.VisualHistoryItemUpdatedEvent;
import app.handlers.DeferredAction;
import app.handlers.SearchResultWebClient;
import app.history.BookmarkDao;
import app.history.SearchRepository;
import app.imagedownload.BitmapLoader;
import app.network.FaviconLoader;
import app.network.LinkTouchHandler;
import app.network.ThumbnailCapture;
import app.suggest.BookmarksPagerAdapter;
import app.suggest.TrendAdapter;
import sync.SyncManager;
import org.greenrobot.eventbus.EventBus;
import scheduler.ActionRunnable;

import fenromex.msearch.R;
import fenromex.msearch.data.history.SaveBookmark;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.ExportData;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.data.item.rest.Trend;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySettings;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.fragments.AdResponseCallback;
import fenromex.msearch.ui.fragments.BrowserPageFragment;
import fenromex.msearch.ui.fragments.DelayedActionRunnable;
import fenromex.msearch.ui.fragments.OfflinePageDialogFragment;
import fenromex.msearch.ui.fragments.VisualHistoryFragment3;
import fenromex.msearch.ui.fragments.WidgetFragment;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.AppSettings;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.BookmarkManager;
import fenromex.msearch.util.helpers.ImageSearchClient;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StatsCounter;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

import retrofit2.Call;

/**
 * Runs one of several small tasks, selected by {@code taskId}, on a target object with one argument.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(); ids 6 through 27 have their own cases and every other value,
     * including 0 to 5, reaches the default Bitmap branch.
     */
    public final int taskId;
    /**
     * Receiver for the chosen branch; its type depends on taskId, for example a Bookmark for id 21
     * and a plain Context for id 26.
     */
    public final Object target;
    /**
     * Single input for the branch; it may be null for ids 8, 17, 22 and 24, where null has its own
     * handling.
     */
    public final Object argument;

    public TaskRunnable(int taskId, Object target, Object argument) {
        this.taskId = taskId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        // Every case ends in return, so no branch falls through into the next one.
        switch (taskId) {
            case 6: {
                SearchRepository repository = (SearchRepository) this.target;
                List items = (List) this.argument;
                // The whole list goes to the history DAO in one insertAll call; the list is
                // raw-typed, so its element type is not checked here.
                repository.database.historyDao().insertAll(items);
                return;
            }
            case 7: {
                SearchRepository repository = (SearchRepository) this.target;
                SaveBookmark item = (SaveBookmark) this.argument;
                BookmarkDao bookmarkDao = repository.database.bookmarkDao();
                // The insert runs inside an explicit transaction on the bookmark DAO's database,
                // after checking that no suspending transaction is in progress.
                bookmarkDao.database.assertNotSuspendingTransaction();
                bookmarkDao.database.beginTransaction();
                try {
                    // The row is committed only if insert returns normally and
                    // setTransactionSuccessful is reached; an exception skips that call.
                    bookmarkDao.insertionAdapter.insert(item);
                    bookmarkDao.database.setTransactionSuccessful();
                } finally {
                    // endTransaction in finally always closes the transaction, committing when it
                    // was marked successful and rolling back otherwise.
                    bookmarkDao.database.endTransaction();
                }
                return;
            }
            case 8: {
                ActivitySearchEngine searchEngine = (ActivitySearchEngine) this.target;
                SaveBookmark bookmark = (SaveBookmark) this.argument;
                // A null lookup result goes to onSavedPageMissing; otherwise the dialog is shown
                // only while the activity is not finishing and no fragment with the same tag
                // exists, so running this twice does not stack two dialogs.
                if (bookmark == null) {
                    searchEngine.onSavedPageMissing();
                } else if (!searchEngine.isFinishing()
                        && searchEngine.getSupportFragmentManager().findFragmentByTag("DialogFragmentOfflinePage") == null) {
                    OfflinePageDialogFragment dialog = new OfflinePageDialogFragment();
                    Bundle args = new Bundle();
                    // The bookmark travels in the fragment's argument Bundle as a Parcelable, so
                    // it is still there if the fragment manager recreates the dialog.
                    args.putParcelable("bookmark", bookmark);
                    dialog.setArguments(args);
                    dialog.show(searchEngine.getSupportFragmentManager(), "DialogFragmentOfflinePage");
                }
                return;
            }
            case 9: {
                SearchResultWebClient searchResultWebClient = (SearchResultWebClient) this.target;
                Uri uri = (Uri) this.argument;
                // Opens the link through the web client's result object, passing true as the third
                // flag.
                IntentHelper.openUri(searchResultWebClient.result, uri, true);
                return;
            }
            case 10: {
                ActivitySettings activitySettings = (ActivitySettings) this.target;
                // Scrolls the settings scroll view vertically to the argument view's top offset,
                // which getTop measures from that view's parent; horizontal scroll stays at 0.
                activitySettings.scrollView.scrollTo(0, ((View) this.argument).getTop());
                return;
            }
            case 11: {
                ActivitySettings activitySettings = (ActivitySettings) this.target;
                List<ReadingItem> items = (List<ReadingItem>) this.argument;
                // Collects one bookmark line per accepted reading item, for insertion into the
                // export template.
                StringBuilder sb = new StringBuilder();
                sb.append("");
                int bookmarkCount = 0;
                for (ReadingItem item : items) {
                    String urlNotEncoded = item.getUrl();
                    String title = item.getTitle();
                    // Items with a blank URL or title, and the one fixed test URL, are skipped;
                    // bookmarkCount counts only the lines actually written, so it can be lower
                    // than items.size().
                    if (!StringUtils.isBlank(urlNotEncoded) && !StringUtils.isBlank(title) && !"https://app.example/testReadingList".equals(urlNotEncoded)) {
                        bookmarkCount++;
                        // Page-controlled text is escaped so it cannot break or inject markup.
                        urlNotEncoded = TextUtils.htmlEncode(urlNotEncoded);
                        title = TextUtils.htmlEncode(title);
                        // Each line is a Netscape bookmark entry with the escaped URL as %1$s and
                        // the escaped title as %2$s.
                        String bookmarkEntry = new Formatter().format("     <DT><A HREF=\"%1$s\">%2$s</A>\n", urlNotEncoded, title).toString();
                        sb.append(bookmarkEntry);
                    }
                }


                Object[] args = new Object[3];
                StatsCounter statsCounter = StatsCounter.getInstance(activitySettings.getApplicationContext());
                // Counters come from StatsCounter's preferences and default to 0 when a key has
                // never been written.
                int allSearchesCount = statsCounter.prefs.getInt("all_searches", 0);
                int allSitesCount = statsCounter.prefs.getInt("all_sites", 0);
                int allZenCount = statsCounter.prefs.getInt("all_zen", 0);
                int allSessionCount = statsCounter.prefs.getInt("all_session", 0);
                int allCoinCount = statsCounter.getCoinCount();

                // Besides the five counters, ExportData carries StatsCounter.buildStatsKey
                // computed from the same five numbers in the same order.
                ExportData stats = new ExportData(allSearchesCount, allSitesCount, allZenCount, allSessionCount, allCoinCount, StatsCounter.buildStatsKey(allSearchesCount, allSitesCount, allZenCount, allSessionCount, allCoinCount));
                Gson gson = new Gson();
                String json = gson.toJson(stats);

                // The stats JSON is Base64-encoded so it fits inside the META tag's CONTENT
                // attribute without quoting issues.
                String base64Json = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);

                // Template slots: %1$s is the Base64 stats, %2$d the folder's LAST_MODIFIED time,
                // and %3$s the collected entry lines.
                String contentFormat = "<!DOCTYPE NETSCAPE-Bookmark-file-1>\n" +
                        "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n" +
                        "<META NAME=\"Extra-Data\" CONTENT=\"%1$s\">\n" +
                        "<TITLE>Bookmarks</TITLE>\n" +
                        "<H1>Bookmarks</H1>\n" +
                        "<DL><p>\n" +
                        "    <DT><H3 LAST_MODIFIED=\"%2$d\">Reading List</H3>\n" +
                        "    <DL><p>\n" +
                        "%3$s" +
                        "</DL><p>";

                args[0] = base64Json;
                // LAST_MODIFIED is written in whole seconds since the epoch, hence the division of
                // the millisecond clock by 1000.
                args[1] = System.currentTimeMillis() / 1000L;
                args[2] = sb.toString();
                String content = new Formatter().format(contentFormat, args).toString();

                // The public Downloads directory is used to test for name clashes on every Android
                // version and as the write target before Android Q.
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                boolean isCisLang = AppUtils.isCisLanguage(activitySettings.getApplicationContext());
                // Day-first date order when AppUtils.isCisLanguage is true, month-first otherwise;
                // underscores keep the date usable inside a file name.
                String dateFormat = isCisLang ? "dd_MM_yyyy" : "MM_dd_yyyy";
                String dateString = DateFormat.format(dateFormat, Calendar.getInstance(TimeZone.getDefault())).toString();
                String fileName = new Formatter().format("search_bookmarks_%s.html", dateString).toString();
                // If the plain name is taken, numbered names are tried instead:
                // search_bookmarks_<date>_1.html, then _2, and so on.
                boolean hasFileNamed = ImageFiles.containsFileNamed(dir, fileName);
                // Ищем файл с таким дополнением, которого еще нет
                if (hasFileNamed) {
                    // The loop stops at the first number whose name is absent from the directory;
                    // if 1 to 1000 are all present, it ends holding the _1000 name.
                    for (int i = 1; i <= 1000; i++) {
                        fileName = new Formatter().format("search_bookmarks_%1$s_%2$d.html", dateString, i).toString();
                        if (!ImageFiles.containsFileNamed(dir, fileName)) {
                            break;
                        }
                    }
                }
                boolean success = false;
                // From Android Q on, the file goes through MediaStore; on older versions it is
                // written directly with a FileOutputStream.
                if (ImageFiles.isAndroidQOrLater()) {
                    Context context = activitySettings.getApplicationContext();
                    Uri savedDocument = null;
                    OutputStream fos = null;
                    Uri fileUriToDelete = null;
                    try {
                        // MediaStore.Downloads exists only from API 29, which this check
                        // guarantees before the class is touched.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "text/html");

                            ContentResolver contentResolver = context.getContentResolver();
                            // insert creates the Downloads row first and returns its content URI,
                            // which is then opened for writing.
                            fileUriToDelete = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                            fos = contentResolver.openOutputStream(fileUriToDelete);
                            fos.write(content.getBytes());
                            // savedDocument is set only after the write succeeds, so it stays null
                            // if insert, open or write throws.
                            savedDocument = fileUriToDelete;
                        }
                    } catch (Exception e) {
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A row that was created but never received its content is deleted, so a
                    // failed export leaves no empty download entry behind.
                    if (savedDocument == null && fileUriToDelete != null) {
                        try {
                            context.getContentResolver().delete(fileUriToDelete, null, null);
                        } catch (Exception ignored) {
                        }
                    }
                    // The result is posted only while the activity is not finishing;
                    // ActionRunnable gets a null URI when saving failed, plus the file name and
                    // entry count.
                    if (!activitySettings.isFinishing()) {
                        activitySettings.runOnUiThread(new ActionRunnable(activitySettings, savedDocument, fileName, bookmarkCount));
                    }
                } else {
                    // Before Android Q the export is written straight into the public Downloads
                    // directory under the chosen name.
                    File fileToDelete = new File(dir, fileName);
                    OutputStream fos = null;
                    try {
                        fos = new FileOutputStream(fileToDelete);
                        fos.write(content.getBytes());
                        // success turns true only after the whole content is written.
                        success = true;
                    } catch (Exception e) {
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    if (!activitySettings.isFinishing()) {
                        // DeferredAction receives the success flag, the target File and the entry
                        // count, again only while the activity is still alive.
                        activitySettings.runOnUiThread(new DeferredAction(activitySettings, success, fileToDelete, bookmarkCount));
                    }
                }
                return;
            }
            case 12: {
                ActivityWithSuggest activityWithSuggest = (ActivityWithSuggest) this.target;
                String query = (String) this.argument;
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activityWithSuggest.getApplicationContext());
                // While may_add_voice_search_icon is true, voice searches are counted and a
                // home-screen shortcut may be added; this branch never changes that preference.
                if (settings.getBoolean("may_add_voice_search_icon", true)) {
                    int voiceSearchCount = settings.getInt("voice_search_count", 0);
                    // Trace: a stored count of 0 becomes 1, 1 becomes 2, and from the third voice
                    // search on, with the count at 2, every call takes the shortcut branch
                    // instead.
                    if (voiceSearchCount < 2) {
                        voiceSearchCount++;
                        // commit writes synchronously, so the new count is on disk before the
                        // search starts.
                        settings.edit().putInt("voice_search_count", voiceSearchCount).commit();
                    } else {
                        Bookmark bookmark = new Bookmark(-543, "voice_home_button.png", activityWithSuggest.getString(R.string.VoiceSearchTitle), "voices://", "voices://", true);
                        IntentHelper.addHomeScreenShortcut(activityWithSuggest.getApplicationContext(), "auto", bookmark, false);
                    }
                }
                // The recognised text is passed through StringUtils.normalizeQuery before it is
                // shown, and the caret is then moved to its end.
                String voiceResult = StringUtils.normalizeQuery(query);
                activityWithSuggest.searchInput.setText(voiceResult);
                EditText editText = activityWithSuggest.searchInput;
                editText.setSelection(editText.getText().length());
                // On NewMainActivity, voiceSearchShown is set before the click so the search it
                // triggers can tell it came from voice input.
                if (activityWithSuggest instanceof NewMainActivity) {
                    ((NewMainActivity) activityWithSuggest).voiceSearchShown = true;
                }
                // performClick starts the search exactly as a tap on the search button would.
                activityWithSuggest.searchButton.performClick();
                return;
            }
            case 13: {
                NewMainActivity newMainActivity = (NewMainActivity) this.target;
                String startPage = (String) this.argument;
                // An empty start page skips loading the widget, but the pager still moves to its
                // last page below.
                if (!TextUtils.isEmpty(startPage)) {
                    BookmarksPagerAdapter pagerAdapter = newMainActivity.pagerAdapter;
                    if (pagerAdapter != null) {
                        WidgetFragment widgetFragment = pagerAdapter.lastPageFragment;
                        if (widgetFragment != null) {
                            // The widget tag is read from the activity's launch intent and passed
                            // along with the start page.
                            String widgetTag = newMainActivity.getIntent().getStringExtra("widgetTag");
                            widgetFragment.loadWidget(startPage, widgetTag);
                        }
                    }
                }
                // Scrolls, with animation, to index pageCount - 1, the page holding
                // lastPageFragment.
                newMainActivity.mainPager.setCurrentItem(newMainActivity.pagerAdapter.pageCount - 1, true);
                return;
            }
            case 14: {
                BrowserPageFragment fragment = (BrowserPageFragment) this.target;
                Uri uri = (Uri) this.argument;
                // The ImageSearchClient is created lazily on first use and reused by later runs on
                // the same fragment.
                if (fragment.searchState == null) {
                    fragment.searchState = new ImageSearchClient(fragment.searchEngineQuery);
                }
                Call call = fragment.searchState.createSearchCall(fragment.getActivity(), uri);
                // A null call means no request was built; the fragment then, if isSearchReady is
                // true, runs DelayedActionRunnable with code 4 on the UI thread.
                if (call == null) {
                    if (fragment.isSearchReady()) {
                        fragment.searchEngineActivity.runOnUiThread(new DelayedActionRunnable(fragment, 4));
                    }
                } else {
                    // Otherwise the request runs asynchronously and its response goes to
                    // AdResponseCallback with code 2.
                    call.enqueue(new AdResponseCallback(fragment, 2));
                }
                return;
            }
            case 15: {
                BrowserPageFragment fragment = (BrowserPageFragment) this.target;
                AppInfo.WebBanner scrollBanner = (AppInfo.ScrollBanner) this.argument;
                boolean showBanner = true;
                int bannerHeight = fragment.scrollBannerWebView.getHeight();
                // A missing web view counts as height 0.
                int webViewHeight = fragment.webView == null ? 0 : fragment.webView.getHeight();
                // A banner view 150 px tall or less is never shown; a page under 100 px tall skips
                // the free-space test and the banner is shown.
                if (bannerHeight <= 150) {
                    showBanner = false;
                } else if (webViewHeight >= 100) {
                    // With minFreeSpace -1 there is no free-space limit; otherwise, for example, a
                    // 1200 px page with a 400 px banner shows it only if dpToPx(minFreeSpace) is
                    // at most 800.
                    showBanner = scrollBanner.minFreeSpace == -1 || webViewHeight - bannerHeight >= AppUtils.dpToPx(scrollBanner.minFreeSpace, fragment.context);
                }
                if (showBanner) {
                    // The container is raised above sibling views before the banner content is
                    // displayed.
                    fragment.scrollBannerContainer.bringToFront();
                    fragment.showResultUrl(fragment.scrollBannerWebView);
                    AppParamsManager adsConfig = fragment.adsConfig;
                    // Each banner display is counted on the scroll banner counter in the shared
                    // ads config.
                    adsConfig.incrementBannerShowCount(adsConfig.scrollBannerCounter);
                    // Animation codes: 1 and 3 slide up, 5 fades, 2 slides right-to-left, 4 slides
                    // left-to-right, and any other value shows the banner without animation.
                    switch (scrollBanner.animation) {
                        case 1:
                        case 3: {
                            Animation animation = AnimationUtils.loadAnimation(fragment.context, R.anim.ads_down_up);
                            // Only the slide-up case overrides the animation resource's duration,
                            // setting it to 400 ms.
                            animation.setDuration(400L);
                            fragment.scrollBannerContainer.startAnimation(animation);
                            break;
                        }
                        case 5: {
                            Animation animation = AnimationUtils.loadAnimation(fragment.context, R.anim.ads_alpha);
                            fragment.scrollBannerContainer.startAnimation(animation);
                            break;
                        }
                        case 2: {
                            Animation animation = AnimationUtils.loadAnimation(fragment.context, R.anim.ads_right_left);
                            fragment.scrollBannerContainer.startAnimation(animation);
                            break;
                        }
                        case 4: {
                            Animation animation = AnimationUtils.loadAnimation(fragment.context, R.anim.ads_left_right);
                            fragment.scrollBannerContainer.startAnimation(animation);
                            break;
                        }
                        default:
                            break;
                    }
                }
                return;
            }
            case 16: {
                BrowserPageFragment fragment = (BrowserPageFragment) this.target;
                String url = (String) this.argument;
                // The saved bookmark for this URL is looked up here, and its result, which may be
                // null, is passed to id 17 on the UI thread.
                SaveBookmark dbBookmark = fragment.historyStore.findBookmark(url);
                Activity activity = fragment.searchEngineActivity;
                if (activity != null) {
                    // Nothing is posted when the fragment no longer has its activity.
                    activity.runOnUiThread(new TaskRunnable(17, fragment, dbBookmark));
                }
                return;
            }
            case 17: {
                BrowserPageFragment fragment = (BrowserPageFragment) this.target;
                SaveBookmark bookmark = (SaveBookmark) this.argument;
                // The saved URL is loaded only when a bookmark exists, its URL passes
                // StringUtils.isValidUrl and ToastHelper.isOnline returns true; in every other
                // case the current page is reloaded.
                if (bookmark == null
                        || !StringUtils.isValidUrl(bookmark.url)
                        || !ToastHelper.isOnline(fragment.context)) {
                    fragment.webView.reload();
                } else {
                    fragment.webView.loadUrl(bookmark.url);
                }
                return;
            }
            case 18: {
                BrowserPageFragment fragment = (BrowserPageFragment) this.target;
                AppInfo.WebBanner bottomBanner = (AppInfo.BottomBanner) this.argument;
                boolean showBanner = true;
                int bannerHeight = fragment.bannerWebView.getHeight();
                int webViewHeight = fragment.webView == null ? 0 : fragment.webView.getHeight();
                // The bottom banner uses the same visibility rule as the scroll banner in id 15,
                // with a 275 px minimum banner height instead of 150.
                if (bannerHeight <= 275) {
                    showBanner = false;
                } else if (webViewHeight >= 100) {
                    showBanner = bottomBanner.minFreeSpace == -1 || webViewHeight - bannerHeight >= AppUtils.dpToPx(bottomBanner.minFreeSpace, fragment.context);
                }
                if (showBanner) {
                    fragment.bannerWebView.bringToFront();
                    fragment.showResultUrl(fragment.bannerWebView);
                    // scrollDistance is reset to 0 each time the bottom banner is shown.
                    fragment.scrollDistance = 0;
                    AppParamsManager adsConfig = fragment.adsConfig;
                    // This display is counted on the bottom banner counter.
                    adsConfig.incrementBannerShowCount(adsConfig.bottomBannerCounter);
                    switch (bottomBanner.animation) {
                        case 1:
                        case 3: {
                            // For codes 1 and 3 the direction depends on bottomBannerShown: slide
                            // up when it is true, slide down when it is false.
                            if (fragment.bottomBannerShown) {
                                Animation animation = AnimationUtils.loadAnimation(fragment.context, R.anim.ads_down_up);
                                fragment.bannerWebView.startAnimation(animation);
                            } else {
                                Animation animation = AnimationUtils.loadAnimation(fragment.context, R.anim.ads_up_down);
                                fragment.bannerWebView.startAnimation(animation);
                            }
                            break;
                        }

                        case 5: {
                            Animation animation = AnimationUtils.loadAnimation(fragment.context, R.anim.ads_alpha);
                            fragment.bannerWebView.startAnimation(animation);
                            break;
                        }
                        case 2: {
                            Animation animation = AnimationUtils.loadAnimation(fragment.context, R.anim.ads_right_left);
                            fragment.bannerWebView.startAnimation(animation);
                            break;
                        }
                        case 4: {
                            Animation animation = AnimationUtils.loadAnimation(fragment.context, R.anim.ads_left_right);
                            fragment.bannerWebView.startAnimation(animation);
                            break;
                        }
                        default:
                            break;
                    }
                }
                return;
            }
            case 19: {
                VisualHistoryFragment3 visualHistoryFragment3 = (VisualHistoryFragment3) this.target;
                ViewPager.OnPageChangeListener dataChangeCallback = (ViewPager.OnPageChangeListener) this.argument;
                // Calls the listener with the pager's current item, so it runs its page-selected
                // logic without waiting for a real page change.
                dataChangeCallback.onPageSelected(visualHistoryFragment3.historyPager.getCurrentItem());
                return;
            }
            case 20: {
                WidgetFragment fragment = (WidgetFragment) this.target;
                Uri widgetUri = (Uri) this.argument;
                Context context = fragment.context;
                EditText searchInput = fragment.mainActivity.searchInput;
                // The "text" query parameter fills the main search field only when it is not
                // blank, with the caret placed after it.
                String startPage = widgetUri.getQueryParameter("text");
                if (!StringUtils.isBlank(startPage)) {
                    searchInput.setText(startPage);
                    searchInput.setSelection(startPage.length());
                }
                // Focus and the soft keyboard are requested even when no text was supplied.
                searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, 0);
                return;
            }
            case 21: {
                Bookmark itemBookmark = (Bookmark) this.target;
                Context context = (Context) this.argument;
                // The bookmark is unhidden, then BookmarkManager reloads and SyncManager requests
                // a sync, both obtained from the given Context.
                itemBookmark.setHidden(false);
                BookmarkManager.getInstance(context).startLoading();
                SyncManager.getInstance(context).requestSync();
                return;
            }
            case 22: {
                ThumbnailCapture capture = (ThumbnailCapture) this.target;
                String thumbnailPath = (String) this.argument;
                // Drawing cache is turned off on the captured WebView only if the reference is set
                // and still holds a view.
                if (capture.webViewRef != null && capture.webViewRef.get() != null) {
                    ((WebView) capture.webViewRef.get()).setDrawingCacheEnabled(false);
                }

                // A null path leaves the history item unchanged and posts no event.
                if (thumbnailPath != null) {
                    VisualHistoryItem item = capture.historyItem;
                    item.imageUrl = thumbnailPath;
                    capture.helper.dirty = true;
                    // The helper is marked dirty and subscribers receive the updated item through
                    // the default EventBus.
                    EventBus.getDefault().post(new VisualHistoryItemUpdatedEvent(item));
                }
                return;
            }
            case 23: {
                LinkTouchHandler touchHandler = (LinkTouchHandler) this.target;
                Uri uri = (Uri) this.argument;
                IntentHelper.openUri(touchHandler.activity, uri, true);
                return;
            }
            case 24: {
                FaviconLoader faviconLoader = (FaviconLoader) this.target;
                String favicon = (String) this.argument;
                // Without a callback the result is dropped; a null favicon is turned into an empty
                // string, so the callback never receives null.
                if (faviconLoader.callback != null) {
                    if (favicon == null) {
                        favicon = "";
                    }
                    faviconLoader.callback.onResult(favicon);
                }
                return;
            }
            case 25: {
                TrendAdapter trendAdapter = (TrendAdapter) this.target;
                Trend.Tag tag = (Trend.Tag) this.argument;
                // Removes the tag from the stored trend and lowers tag_rows by one, then marks the
                // preferences pending and redraws the list.
                Trend trend = trendAdapter.preferences.getTrend(trendAdapter.appContext);
                trend.getTags().remove(tag);
                trend.setTag_rows(trend.getTag_rows() - 1);
                trendAdapter.preferences.pending = true;
                trendAdapter.notifyDataSetChanged();
                return;
            }
            case 26: {
                AppSettings appSettings = (AppSettings) this.argument;
                try {
                    // The advertising id query may block; a null Info, a blank id or any exception
                    // all store "undefined" instead.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(((Context) this.target));
                    if (info != null && !StringUtils.isBlank(info.getId())) {
                        appSettings.setGoogleAdsId(info.getId());
                        return;
                    } else {
                        appSettings.setGoogleAdsId("undefined");
                        return;
                    }
                } catch (Exception ignored) {
                    appSettings.setGoogleAdsId("undefined");
                    return;
                }
            }
            case 27: {
                // Shows the argument text as a long toast on the target activity.
                ToastHelper.showToast(((Activity) this.target), (String) this.argument, Toast.LENGTH_LONG);
                return;
            }
            default: {
                // Reached by every id without its own case; the Bitmap, which may be null, is
                // delivered only when the loader has a callback set.
                Bitmap bitmap = (Bitmap) this.argument;
                BitmapLoader loader = (BitmapLoader) this.target;
                if (loader.callback != null) {
                    loader.callback.onBitmapLoaded(bitmap);
                }
                return;
            }
        }
    }
}
