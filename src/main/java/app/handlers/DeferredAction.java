/*
 * Runs one of two deferred jobs, chosen by the constructor. The ActivitySettings constructor sets
 * mode 0 and finishes a bookmark export to a file; the BrowserPageFragment constructor sets mode 1
 * and decides whether to show the scroll banner for a URL. flag and count mean different things
 * per mode: export success and exported item count, or the banner trigger and the scroll position
 * stored on the fragment. run reads the fragment's fields at run time, so their values at that
 * moment decide the outcome.
 */
package app.handlers;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.dispatch.TaskRunnable;

import io.appmetrica.analytics.AppMetrica;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.ui.activity.ActivitySettings;
import fenromex.msearch.ui.fragments.BrowserPageFragment;
import fenromex.msearch.ui.fragments.ExportBookmarksDialog;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.ToastHelper;

public final class DeferredAction implements Runnable {
    public final Object target;
    public final Object payload;
    public final boolean flag;
    public final int count;
    public final int mode;

    public DeferredAction(ActivitySettings target, boolean flag, File payload, int count) {
        mode = 0;
        this.target = target;
        this.flag = flag;
        this.payload = payload;
        this.count = count;
    }

    public DeferredAction(BrowserPageFragment target, String url, boolean flag, int count) {
        mode = 1;
        this.target = target;
        this.payload = url;
        this.flag = flag;
        this.count = count;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                ActivitySettings settingsActivity = (ActivitySettings) target;
                File file = (File) payload;
                // On success, the file is registered with DownloadManager as a finished text/html
                // download, with its name as title and description, visible to the media scanner
                // and with a notification. The export dialog is then shown and the item count
                // reported.
                if (flag) {

                    DownloadManager downloadManager
                            = (DownloadManager) settingsActivity.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    downloadManager.addCompletedDownload(
                            file.getName(),
                            file.getName(),
                            true,
                            "text/html",
                            file.getAbsolutePath(),
                            file.length(),
                            true);

                    ExportBookmarksDialog.showExportDialog(settingsActivity, file.getName());
                    Map<String, Object> params = new HashMap<>();
                    params.put("items", count);
                    AppMetrica.reportEvent("ExportBookmarksSuccess", params);
                } else {
                    ToastHelper.showResource(R.string.SVExportToHtmlError, Toast.LENGTH_LONG, settingsActivity.getApplicationContext());
                }
                break;
            default:
                BrowserPageFragment pageFragment = (BrowserPageFragment) target;
                String url = (String) payload;
                // The banner is considered only when the page can no longer scroll down and
                // bannerEmptyCalled is false. Every later check must also pass, and any failure
                // leaves the banner untouched without notice.
                if (!pageFragment.webView.canScrollVertically(1) && !pageFragment.bannerEmptyCalled) {

                    AppInfo appInfo = pageFragment.adsConfig.appInfo;
                    if ((appInfo != null && appInfo.bottomBanner != null)) {

                        if (!BrowserPageFragment.isLastChild(pageFragment.scrollBannerLayout) && !BrowserPageFragment.isLastChild(pageFragment.bannerWebView)) {
                            if (pageFragment.adsConfig.matchesUrl(url)) {
                                pageFragment.bottomBannerTrigger = flag;
                                pageFragment.lastScrollY = count;
                                AppInfo.BottomBanner banner = pageFragment.adsConfig.getBottomBanner();
                                if (banner != null && !pageFragment.searchEngineActivity.searchInput.hasFocus()) {
                                    // Heights above 50 are treated as dp and converted to pixels;
                                    // 50 or less gives -2, the WRAP_CONTENT layout size. So 80
                                    // becomes dpToPx(80), while 40 lets the banner size itself.
                                    int height = banner.height;
                                    int bannerHeight = height > 50
                                            ? AppUtils.dpToPx(height, pageFragment.context) : -2;
                                    if (pageFragment.webviewMode) {
                                        pageFragment.bannerWebView.onResume();
                                    }
                                    pageFragment.bannerWebView.getLayoutParams().height = bannerHeight;
                                    // Position 1 pins the banner to the bottom and makes the touch
                                    // handler vertical; any other value pins it to the top.
                                    pageFragment.bottomBannerShown = banner.position == 1;
                                    ((FrameLayout.LayoutParams) pageFragment.bannerWebView.getLayoutParams()).gravity =
                                            pageFragment.bottomBannerShown ? Gravity.BOTTOM : Gravity.TOP;
                                    pageFragment.bannerTouchHandler.vertical = pageFragment.bottomBannerShown;
                                    ViewParent parent = pageFragment.bannerWebView.getParent();
                                    // The height and gravity were changed on the existing params
                                    // in place, so the parent relayout is what applies them.
                                    if (parent != null) {
                                        parent.requestLayout();
                                    }
                                    Handler handler = pageFragment.bannerHandler;
                                    // A runnable still pending from an earlier show is cancelled
                                    // before the new one is posted, so only one is queued. It runs
                                    // showDelay milliseconds later.
                                    if (handler != null && pageFragment.hideBottomBannerRunnable != null) {
                                        handler.removeCallbacks(pageFragment.hideBottomBannerRunnable);
                                    }
                                    Map<String, Object> showParams = new HashMap<>();
                                    // Analytics encodes bottom as "0" and top as "1", and a true
                                    // trigger flag as "0".
                                    showParams.put("position", pageFragment.bottomBannerShown ? "0" : "1");
                                    showParams.put("trigger", pageFragment.bottomBannerTrigger ? "0" : "1");
                                    AppMetrica.reportEvent("ScrollBannerShow", showParams);
                                    pageFragment.hideBottomBannerRunnable = new TaskRunnable(18, pageFragment, banner);
                                    handler.postDelayed(pageFragment.hideBottomBannerRunnable, banner.showDelay);
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
}
