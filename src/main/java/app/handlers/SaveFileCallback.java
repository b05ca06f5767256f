/*
 * Receives the result of saving the current page to a file and turns it into an offline bookmark.
 * It checks three things in order: the returned string, the file at the stored path, and a reading
 * item built from the current tab's URL. At the first check that fails, it shows a LoadFileFail
 * toast and stops. On success it stores a SaveBookmark on a background thread, adds one to the
 * OfflinePagesSaved profile counter and shows a download toast.
 */
package app.handlers;

import android.webkit.ValueCallback;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

import java.io.File;

import app.dispatch.TaskRunnable;
import app.history.SearchRepository;
import fenromex.msearch.R;
import fenromex.msearch.data.history.SaveBookmark;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

public final class SaveFileCallback implements ValueCallback {
    public final ActivitySearchEngine activity;
    public final String path;
    public final long timestamp;

    public SaveFileCallback(ActivitySearchEngine activity, String path, long timestamp) {
        this.activity = activity;
        this.path = path;
        this.timestamp = timestamp;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String str = path;
        long time = timestamp;
        // The received value is cast to String, so a non-string value would throw
        // ClassCastException here.
        String str2 = (String) obj;
        ActivitySearchEngine activitySearchEngine = activity;
        if (StringUtils.isEmpty(str2)) {
            ToastHelper.show(activitySearchEngine, activitySearchEngine.getString(R.string.LoadFileFail), 1);
            return;
        }
        File file = new File(str);
        if (!file.exists()) {
            ToastHelper.show(activitySearchEngine, activitySearchEngine.getString(R.string.LoadFileFail), 1);
            return;
        }
        ReadingItem buildReadingItem = activitySearchEngine.createReadingItem(activitySearchEngine.currentTab.webView.getUrl());
        if (buildReadingItem == null || !buildReadingItem.isValid()) {
            ToastHelper.show(activitySearchEngine, activitySearchEngine.getString(R.string.LoadFileFail), 1);
            return;
        }

        SearchRepository searchRepository = activitySearchEngine.searchRepository;
        // The bookmark records the file's size from file.length() and the timestamp given at
        // construction.
        SaveBookmark saveBookmark = new SaveBookmark(buildReadingItem.getTitle(), buildReadingItem.getUrl(),
                buildReadingItem.getPictureURl(), str, time, file.length());
        // The insert through TaskRunnable 7 runs only when title, url and webArchiveUrl are all
        // non-empty. Otherwise nothing is stored, yet the counter and the success toast below
        // still run.
        if (!StringUtils.isEmpty(saveBookmark.title) && !StringUtils.isEmpty(saveBookmark.url) && !StringUtils.isEmpty(saveBookmark.webArchiveUrl)) {
            new Thread(new TaskRunnable(7, searchRepository, saveBookmark)).start();
        }
        final UserProfile build = UserProfile.newBuilder().apply(Attribute
            .customCounter("OfflinePagesSaved")
            .withDelta(1.0)
        ).build();
        AppMetrica.reportUserProfile(build);
        ToastHelper.show(activitySearchEngine, activitySearchEngine.getString(R.string.SaveBookmarkFileDownloaded), 1);
    }
}
