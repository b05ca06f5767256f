/*
 * Runs one of ten jobs chosen by taskType, fed from three untyped argument slots whose meaning
 * changes per case. The jobs are: resolving a bookmarked URL, deleting a bookmark and updating
 * history, opening an image-search tab, starting a suggestion request, handling a search-by-image
 * response, starting a download, saving a page thumbnail, fetching a page's title or icon, caching
 * an image, and loading a bitmap from local files or the network. Case 1 hands its result over
 * through runOnUiThread. Cases 7, 8, 9 and the default post a runnable through the owner's
 * postToMainThread. The other cases act directly on the objects they were given.
 */
package app.dispatch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.appmetrica.analytics.AppMetrica;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import app.tasks.ResultRunnable;
import app.favicon.FaviconLoader;
import app.history.BookmarkDao;
import app.history.ModelBuilder;
import app.history.SearchRepository;
import app.imagedownload.BitmapLoader;
import app.imagedownload.ContextTask;
import app.imagedownload.ImageDownloadTask;
import io.IoUtils;
import app.network.SuggestLoader;
import app.network.ThumbnailCapture;
import scheduler.MultiActionHandler;

import fenromex.msearch.R;
import fenromex.msearch.data.history.SaveBookmark;
import fenromex.msearch.data.history.SearchDB;
import fenromex.msearch.data.item.SuggestKeyItem;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.ui.fragments.AdResponseCallback;
import fenromex.msearch.ui.fragments.BrowserPageFragment;
import fenromex.msearch.ui.fragments.BrowserWebViewClient;
import fenromex.msearch.ui.fragments.LinkMenuFragment;
import fenromex.msearch.util.helpers.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public final class BackgroundTask implements Runnable {

    /**
     * Usually the string argument (a URL, page address or image link), but a retrofit Response in
     * case 5 and a Context in case 7. The casts in run only hold when taskType matches what the
     * constructor stored.
     */
    public final Object firstArg;
    /**
     * The object each case acts on (activity, repository, loader, fragment callback); every
     * constructor fills it from its first parameter.
     */
    public final Object secondArg;
    public final Object thirdArg;
    /**
     * Picks the branch in run: the first constructor always sets 1, and any value outside 1 to 9
     * falls to the default bitmap-loading branch.
     */
    public final int taskType;

    /**
     * Builds a type 1 task that resolves url against saved bookmarks and hands the result to
     * callback on the activity's UI thread.
     */
    public BackgroundTask(Activity activity, ResultRunnable callback, String url) {
        this.taskType = 1;
        this.firstArg = url;
        this.secondArg = activity;
        this.thirdArg = callback;
    }

    /**
     * Stores the second parameter in thirdArg and the URL in firstArg, matching the slot layout
     * run expects for string-first cases.
     */
    public BackgroundTask(Object first, Object second, String url, int taskType) {
        this.taskType = taskType;
        secondArg = first;
        thirdArg = second;
        firstArg = url;
    }

    /**
     * Same layout, but the second parameter goes into firstArg, so it suits cases whose firstArg
     * is not a String, such as the Response of case 5 or the Context of case 7.
     */
    public BackgroundTask(Object first, Object second, Object third, int taskType) {
        this.taskType = taskType;
        secondArg = first;
        firstArg = second;
        thirdArg = third;
    }

    @Override
    public final void run() {
        // Fields are copied into locals before the switch; each case casts them to its own layout,
        // so a taskType that does not fit the stored objects fails with ClassCastException.
        int type = taskType;
        String pageTitle = "";
        String fileUri = null;
        boolean flag = false;
        Object third = thirdArg;
        Object first = firstArg;
        Object second = secondArg;
        switch (type) {
            case 1:
                String url = (String) first;
                Activity activity = (Activity) second;
                ResultRunnable callback = (ResultRunnable) third;
                // A stored bookmark with a non-empty URL replaces the requested URL; with no match
                // the input is kept.
                SaveBookmark findBookmark = SearchRepository.instance.findBookmark(url);
                if (findBookmark != null && !StringUtils.isEmpty(findBookmark.url)) {
                    url = findBookmark.url;
                }
                // Nothing is delivered when the activity is null or finishing, so the callback
                // never runs against a closing screen.
                if (activity != null && !activity.isFinishing()) {
                    flag = true;
                }
                if (flag) {
                    // If the bookmark URL is wrapped but the original input was not, the callback
                    // gets the inner address: the encoded scheme-specific part passed through
                    // stripProtocolRelative. Otherwise it gets the resolved URL unchanged.
                    callback.result = StringUtils.isWrappedUrl(url) && !StringUtils.isWrappedUrl((String) first) ? BrowserPageFragment.stripProtocolRelative(Uri.parse(url).getEncodedSchemeSpecificPart()) : url;
                    activity.runOnUiThread(callback);
                    return;
                }
                return;
            case 2:
                SearchRepository searchRepository = (SearchRepository) second;
                SaveBookmark saveBookmark = (SaveBookmark) third;
                String bookmarkUrl = (String) first;
                SearchDB searchDB = searchRepository.database;
                // The bookmark delete runs in its own transaction and commits before the history
                // update starts, so a failing update does not undo the delete.
                BookmarkDao bookmarkDao = searchDB.bookmarkDao();
                ((RoomDatabase) bookmarkDao.database).assertNotMainThread();
                ((RoomDatabase) bookmarkDao.database).beginTransaction();
                try {
                    // The delete and its commit are reached only on success. The transaction
                    // ends in a finally block even when the delete throws.
                    bookmarkDao.deletionAdapter.handle(saveBookmark);
                    ((RoomDatabase) bookmarkDao.database).setTransactionSuccessful();
                } finally {
                    ((RoomDatabase) bookmarkDao.database).endTransaction();
                }
                ModelBuilder modelBuilder = searchDB.historyDao();
                String title = saveBookmark.title;
                ((RoomDatabase) modelBuilder.primary).assertNotMainThread();
                // The shared statement is released in the outer finally, so it goes back to Room
                // even when the update or its transaction throws.
                SupportSQLiteStatement updateStatement = ((SharedSQLiteStatement) modelBuilder.quaternary).acquire();
                // Parameter 1 is the bookmark URL argument and parameter 2 the deleted bookmark's
                // title; the SQL itself lives in the DAO.
                updateStatement.bindString(1, bookmarkUrl);
                updateStatement.bindString(2, title);
                try {
                    ((RoomDatabase) modelBuilder.primary).beginTransaction();
                    try {
                        updateStatement.executeUpdateDelete();
                        ((RoomDatabase) modelBuilder.primary).setTransactionSuccessful();
                    } finally {
                        ((RoomDatabase) modelBuilder.primary).endTransaction();
                    }
                } finally {
                    ((SharedSQLiteStatement) modelBuilder.quaternary).release(updateStatement);
                }
                return;
            case 3:
                ActivitySearchEngine activitySearchEngine = (ActivitySearchEngine) second;
                String imageUrl = (String) first;
                String query = (String) third;
                // getClass() only forces a NullPointerException on a null activity before any work
                // is done; the same pattern recurs in later cases.
                activitySearchEngine.getClass();
                Bundle bundle = new Bundle();
                // The image URL travels in the bundle under search_image_url, alongside the query
                // passed to openInNewTab.
                bundle.putString("search_image_url", imageUrl);
                LinkMenuFragment.openInNewTab(activitySearchEngine, query, true, bundle, "browser");
                return;
            case 4:
                ActivityWithSuggest activityWithSuggest = (ActivityWithSuggest) second;
                String suggestText = (String) first;
                String requestText = (String) third;
                AppInfo appInfo = activityWithSuggest.appParams.appInfo;
                AppInfo.SmartSuggest smartSuggest = null;
                if (appInfo != null) {
                    smartSuggest = appInfo.smartSuggest;
                }
                // The provider defaults to tappa when no smart-suggest config exists. The flag
                // turns true only for provider takeads with takeadsShareSuggestions equal to 1; in
                // every other case an empty list is shown first.
                if ("takeads".equals(smartSuggest != null ? smartSuggest.suggestProvider : "tappa")) {
                    if (activityWithSuggest.appParams.appInfo == null || activityWithSuggest.appParams.appInfo.smartSuggest == null ? false : activityWithSuggest.appParams.appInfo.smartSuggest.takeadsShareSuggestions == 1) {
                        flag = true;
                    }
                }
                if (!flag) {
                    activityWithSuggest.showSuggestions(suggestText, new ArrayList<>());
                }
                // Spaces become plus signs for the request, so 'red shoes' gives 'red+shoes';
                // suggestText is left as typed and goes to the handler.
                String encodedQuery = requestText.replace(" ", "+");
                SuggestKeyItem suggestKeyItem = activityWithSuggest.suggestKeyItem;
                // Resetting the shared suggestKeyItem drops the previous query's results before
                // the new loader is installed on the activity.
                suggestKeyItem.query = "";
                suggestKeyItem.suggestions.clear();
                SuggestLoader suggestLoader = new SuggestLoader(encodedQuery);
                suggestLoader.request = new MultiActionHandler(activityWithSuggest, suggestText);
                activityWithSuggest.suggestLoader = suggestLoader;
                return;
            case 5:
                AdResponseCallback adResponseCallback = (AdResponseCallback) second;
                Response response = (Response) first;
                Call call = (Call) third;
                BrowserPageFragment browserPageFragment = adResponseCallback.owner;
                try {
                    if (response.isSuccessful()) {
                        okhttp3.Response raw = response.raw();
                        // For Lens uploads the result link is read from the response body instead
                        // of a redirect header.
                        if (raw.request().url().toString().startsWith("https://lens.google.com/v3/upload")) {
                            String body = ((ResponseBody) response.body()).string();
                            String afterMarker = body.substring(body.indexOf("search?p\\u003d") + 14);
                            String lensUrl = "https://lens.google.com/search?p=" + afterMarker.substring(0, afterMarker.indexOf("\\u0026"));
                            // The user agent is switched before the Lens result page is loaded
                            // into the WebView.
                            browserPageFragment.applyUserAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 17_0_2 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) CriOS/117.0.5938.117 Mobile/15E148 Safari/604.1");
                            browserPageFragment.webView.loadUrl(lensUrl);
                        } else {
                            // Walks back to the first response of the redirect chain, whose
                            // Location header is used as the result page.
                            while (raw.priorResponse() != null) {
                                raw = raw.priorResponse();
                            }
                            String location = raw.header("Location");
                            if (call.request().url().host().contains("bing.com")) {
                                location = "https://www.bing.com" + location;
                            }
                            // An empty or invalid location, an unsuccessful response (shown with
                            // its status code) and any exception all end in showErrorAndReload
                            // with the same formatted message; 104 fills in where no status
                            // applies.
                            if (TextUtils.isEmpty(location) || !URLUtil.isValidUrl(location)) {
                                browserPageFragment.showErrorAndReload(browserPageFragment.context.getString(R.string.SearchByImageMistakeFormatCode, 104));
                            } else {
                                browserPageFragment.webView.loadUrl(location);
                            }
                        }
                    } else {
                        browserPageFragment.showErrorAndReload(browserPageFragment.context.getString(R.string.SearchByImageMistakeFormatCode, Integer.valueOf(response.code())));
                    }
                } catch (Exception e) {
                    browserPageFragment.showErrorAndReload(browserPageFragment.context.getString(R.string.SearchByImageMistakeFormatCode, 104));
                }
                return;
            case 6:
                BrowserWebViewClient browserWebViewClient = (BrowserWebViewClient) second;
                String downloadUrl = (String) first;
                String fileName = (String) third;
                // Files go to the public Downloads directory; the last argument is 2 for data:
                // URLs and 1 for any other scheme.
                new ImageDownloadTask(downloadUrl, fileName, browserWebViewClient.fragment.context, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), 0, Uri.parse(downloadUrl).getScheme().equals("data") ? 2 : 1);
                return;
            case 7:
                ThumbnailCapture thumbnailCapture = (ThumbnailCapture) second;
                Context context = (Context) first;
                Bitmap bitmap = (Bitmap) third;
                thumbnailCapture.getClass();
                // Thumbnails are kept under VisHistoryImg in app-private storage; mkdirs creates
                // the folder on first use.
                File historyDir = new File(new StringBuilder().append(context.getFilesDir()).append(File.separator).append("VisHistoryImg").toString());
                if (!historyDir.exists()) {
                    historyDir.mkdirs();
                }
                // Horizontal only when width exceeds height, so 1920x1080 gives horiz while
                // 1080x1920, a square or a null bitmap gives vert.
                String orientation = (bitmap == null || bitmap.getWidth() <= bitmap.getHeight()) ? "vert" : "horiz";
                // The name is vh_, the current milliseconds, then _vert or _horiz, with no
                // extension.
                File imageFile = new File(historyDir.getPath() + File.separator + "vh_" + System.currentTimeMillis() + "_" + orientation);
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                    try {
                        // WEBP from API 23 on, JPEG below, both at quality 50. A null bitmap
                        // throws here and ends in the catch.
                        bitmap.compress(Build.VERSION.SDK_INT >= 23 ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                        fileOutputStream.flush();
                    } finally {
                        fileOutputStream.close();
                    }
                    // The URI is set only after the stream has been flushed and closed.
                    fileUri = Uri.fromFile(imageFile).toString();
                } catch (Throwable e) {
                    // a failed save is reported as a null uri
                    imageFile.delete();
                }
                // Kind 22 receives the file URI string, or null when saving failed.
                thumbnailCapture.postToMainThread(new TaskRunnable(22, thumbnailCapture, fileUri));
                return;
            case 8:
                app.network.FaviconLoader faviconLoader = (app.network.FaviconLoader) second;
                String pageUrl = (String) first;
                String action = (String) third;
                faviconLoader.getClass();
                String pageContent;
                try {
                    Uri parsedUri = Uri.parse(pageUrl);
                    // Rebuilding through the three-argument java.net.URI constructor quotes
                    // characters that are illegal in a URI, such as spaces, before OkHttp parses
                    // the address.
                    Request.Builder requestBuilder = new Request.Builder().url(new URI(parsedUri.getScheme(), parsedUri.getSchemeSpecificPart(), parsedUri.getFragment()).toString()).header("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 16_4_1 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/16.4 Mobile/15E148 Safari/604.1");
                    // A fresh client is built per call, with 30-second connect and read timeouts.
                    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
                    Request request = requestBuilder.build();
                    okhttp3.Response pageResponse = FirebasePerfOkHttpClient.execute(client.newCall(request));
                    // On failure, sentinels replace the page text: error2 for a null, bodiless or
                    // unsuccessful response, error1 for any other exception, and an empty string
                    // for OutOfMemoryError, which is also reported to Crashlytics and AppMetrica.
                    if (pageResponse == null || pageResponse.body() == null || !pageResponse.isSuccessful()) {
                        if (pageResponse != null && pageResponse.body() != null) {
                            pageResponse.close();
                        }
                        Log.e("#", "Failed to download file");
                        pageContent = "error2";
                    } else {
                        pageContent = pageResponse.body().string();
                    }
                } catch (OutOfMemoryError e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    AppMetrica.reportEvent("SiteUrlWithOutOfMemoryError", Collections.singletonMap("Url", (Object) pageUrl));
                    pageContent = "";
                } catch (Exception e) {
                    e.printStackTrace();
                    pageContent = "error1";
                }
                // A null action throws here, before the dispatch.
                action.getClass();
                // 65535 marks no match. Each hash match is confirmed with equals, and an unknown
                // action leaves pageContent as fetched: the page text or a sentinel.
                char actionIndex = 65535;
                switch (action.hashCode()) {
                    case -882887260:
                        if (action.equals("get_page_fav_icon")) {
                            actionIndex = 0;
                            break;
                        }
                        break;
                    case 410613041:
                        if (action.equals("get_page_title")) {
                            actionIndex = 1;
                            break;
                        }
                        break;
                    case 1398385280:
                        if (action.equals("get_page_icon")) {
                            actionIndex = 2;
                            break;
                        }
                        break;
                }
                switch (actionIndex) {
                    case 0:
                        // get_page_fav_icon and get_page_icon both extract an icon URL from the
                        // page and differ only in the boolean passed.
                        pageContent = faviconLoader.extractIconUrl(pageContent, true);
                        break;
                    case 1:
                        // Tags are searched in a lowercased copy of equal length, so the indexes
                        // found map back onto the original text and the title keeps its case.
                        String lowerCase = lowerCaseSameLength(pageContent);
                        int titleStart = lowerCase.indexOf("<title>");
                        int titleEnd = lowerCase.indexOf("</title>");
                        if (titleStart != -1 && titleEnd != -1) {
                            try {
                                // +7 skips the opening tag, so '<TITLE>Home</TITLE>' gives start
                                // 0, end 11 and the title 'Home'. Only the first occurrence of
                                // each tag counts, and sentinel content yields an empty title.
                                pageTitle = pageContent.substring(titleStart + 7, titleEnd);
                            } catch (StringIndexOutOfBoundsException e) {
                                // misordered tags leave the title empty
                            }
                        }
                        pageContent = pageTitle;
                        break;
                    case 2:
                        pageContent = faviconLoader.extractIconUrl(pageContent, false);
                        break;
                }
                // Kind 24 delivers the icon URL, the title or the unchanged content to the main
                // thread.
                faviconLoader.postToMainThread(new TaskRunnable(24, faviconLoader, pageContent));
                return;
            case 9:
                ContextTask contextTask = (ContextTask) second;
                Context cacheContext = (Context) third;
                String imageLink = (String) first;
                contextTask.getClass();
                try {
                    File cacheDir = cacheContext.getCacheDir();
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    // The cache name is the decimal hashCode of the link, so a link fetched before
                    // is not downloaded again, and links with equal hashes share one file.
                    File cachedFile = new File(cacheDir, String.valueOf(imageLink.hashCode()));
                    if (!cachedFile.exists()) {
                        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(imageLink).openConnection());
                        connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
                        connection.setConnectTimeout(30000);
                        connection.setReadTimeout(30000);
                        // Redirects are followed, so the cached bytes come from the final
                        // location.
                        connection.setInstanceFollowRedirects(true);
                        try {
                            InputStream inputStream = connection.getInputStream();
                            FileOutputStream outputStream = new FileOutputStream(cachedFile);
                            try {
                                // Both streams are closed in finally before the connection is
                                // disconnected.
                                IoUtils.copy(inputStream, outputStream);
                            } finally {
                                outputStream.close();
                                inputStream.close();
                            }
                        } finally {
                            connection.disconnect();
                        }
                    }
                    // The bitmap comes through FaviconLoader. A width or height under 2 pixels,
                    // such as 1x40, marks the task tooSmall.
                    Bitmap downloadBitmap = FaviconLoader.getInstance(contextTask.context).downloadBitmap(imageLink);
                    int width = downloadBitmap.getWidth();
                    int height = downloadBitmap.getHeight();
                    contextTask.tooSmall = width < 2 || height < 2;
                } catch (Throwable e) {
                    try {
                        e.printStackTrace();
                    } catch (Throwable printError) {
                        contextTask.postToMainThread(new ActionRunnable(contextTask, 10));
                        throw printError;
                    }
                }
                // Action 10 is posted after both success and a caught failure, so the caller
                // always hears back.
                contextTask.postToMainThread(new ActionRunnable(contextTask, 10));
                return;
            default:
                BitmapLoader bitmapLoader = (BitmapLoader) second;
                String imageAddress = (String) first;
                Context filesContext = (Context) third;
                bitmapLoader.getClass();
                // An empty or null address skips all work and delivers a null bitmap.
                if (TextUtils.isEmpty(imageAddress)) {
                    bitmapLoader.postToMainThread(new TaskRunnable(28, bitmapLoader, null));
                    return;
                }
                bitmapLoader.file = filesContext.getFilesDir();
                // 47 is the '/' character, so the local name is whatever follows the last slash:
                // .../img/logo.png gives logo.png. An address without a slash keeps its whole
                // text.
                File localFile = new File(bitmapLoader.file, imageAddress.substring(imageAddress.lastIndexOf(47) + 1, imageAddress.length()));
                // A file already saved under that name is decoded and returned without touching
                // the network.
                Bitmap cachedBitmap = BitmapLoader.decodeSampled(localFile);
                if (cachedBitmap != null) {
                    bitmapLoader.postToMainThread(new TaskRunnable(28, bitmapLoader, cachedBitmap));
                    return;
                }
                try {
                    HttpURLConnection fileConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(imageAddress).openConnection());
                    fileConnection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
                    fileConnection.setConnectTimeout(30000);
                    fileConnection.setReadTimeout(30000);
                    fileConnection.setInstanceFollowRedirects(true);
                    try {
                        InputStream fileStream = fileConnection.getInputStream();
                        FileOutputStream localOutput = new FileOutputStream(localFile);
                        try {
                            IoUtils.copy(fileStream, localOutput);
                        } finally {
                            localOutput.close();
                            fileStream.close();
                        }
                    } finally {
                        fileConnection.disconnect();
                    }
                    // After the download, the saved file is decoded the same way; a null decode is
                    // passed on unchanged.
                    bitmapLoader.postToMainThread(new TaskRunnable(28, bitmapLoader, BitmapLoader.decodeSampled(localFile)));
                    return;
                } catch (Throwable e) {
                    bitmapLoader.postToMainThread(new TaskRunnable(28, bitmapLoader, null));
                    return;
                }
        }
    }

    /**
     * Lowercases char by char, locale-independently, so indexes found in the copy match the
     * original (String.toLowerCase can change the length, e.g. for U+0130, or miss "TITLE" in a
     * Turkish locale).
     */
    private static String lowerCaseSameLength(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }
}
