/*
 * Handles the result of an ad request for a BrowserPageFragment. The mode chosen at construction
 * picks the slot: 0 is the bottom banner, 1 the scroll banner, 2 a request that only acts when the
 * fragment reports isSearchReady, and any other value the pre-roll. For the three ad slots, a
 * usable body is saved through the owner's adsConfig and then injected into that slot's WebView. A
 * failed, empty, unsaved or throwing response shows the slot's cached ad instead. Mode 2 hands its
 * outcome to the UI thread rather than handling it here.
 */
package fenromex.msearch.ui.fragments;

import app.dispatch.BackgroundTask;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import okhttp3.ResponseBody;

import fenromex.msearch.util.helpers.StringUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The mode is fixed per instance, so one callback serves one slot; the owner is reached only
 * through its public fields and methods.
 */
public final class AdResponseCallback implements Callback {
    public final int mode;
    public final BrowserPageFragment owner;

    public AdResponseCallback(BrowserPageFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        int i = mode;
        BrowserPageFragment owner = this.owner;
        switch (i) {
            case 0: {
                // A network failure in a banner slot shows the cached ad and is then recorded to
                // Crashlytics; the pre-roll branch below falls back without recording.
                owner.loadBottomBannerCache();
                FirebaseCrashlytics.getInstance().recordException(t);
                return;
            }
            case 1: {
                owner.loadScrollBannerCache();
                FirebaseCrashlytics.getInstance().recordException(t);
                return;
            }
            case 2: {
                int defaultMode = BrowserPageFragment.DEFAULT_MODE;
                // A mode 2 failure only surfaces while search is ready and the fragment is still
                // added; otherwise it is dropped silently.
                if (!owner.isSearchReady() || !owner.isAdded()) {
                    return;
                }
                // DelayedActionRunnable has no case for mode 4, so this runs its default branch,
                // which calls showErrorAndReload with error code 103.
                owner.searchEngineActivity.runOnUiThread(new DelayedActionRunnable(owner, 4));
                return;
            }
            default: {
                // Every mode above 2 lands here as the pre-roll slot.
                owner.loadPreRollCache();
            }
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        int i = mode;
        BrowserPageFragment owner = this.owner;
        switch (i) {
            case 0: {
                try {
                    // A non-2xx status or a missing body counts like a network failure and shows
                    // the cached bottom banner.
                    if (!response.isSuccessful() || response.body() == null) {
                        owner.loadBottomBannerCache();
                        return;
                    }
                    // string() reads the whole body in one go, and a ResponseBody can be consumed
                    // only once, so the same string is both saved and injected.
                    String data = ((ResponseBody) response.body()).string();
                    if (StringUtils.isEmpty(data)) {
                        owner.loadBottomBannerCache();
                        return;
                    }
                    // The ad is injected only after saveAdData accepts it. It then goes into the
                    // banner WebView only while that view has a parent and isLastChild is false
                    // for it; otherwise the data stays saved and nothing new is shown.
                    if (!owner.adsConfig.saveAdData(data, AdPlacement.Bottom)) {
                        owner.loadBottomBannerCache();
                        return;
                    } else if (owner.bannerWebView != null && owner.bannerWebView.getParent() != null && !BrowserPageFragment.isLastChild(owner.bannerWebView)) {
                        BrowserPageFragment.loadCachedScript(owner.bannerWebView, "context_android", data);
                        return;
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    // Any exception, including an IOException while reading the body, is recorded
                    // and replaced by the cached bottom banner.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    owner.loadBottomBannerCache();
                    return;
                }
            }
            case 1: {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        owner.loadScrollBannerCache();
                        return;
                    }
                    String data = ((ResponseBody) response.body()).string();
                    if (StringUtils.isEmpty(data)) {
                        owner.loadScrollBannerCache();
                        return;
                    }
                    if (!owner.adsConfig.saveAdData(data, AdPlacement.Scroll)) {
                        owner.loadScrollBannerCache();
                        return;
                    } else if (owner.scrollBannerWebView != null && owner.scrollBannerWebView.getParent() != null && !BrowserPageFragment.isLastChild(owner.scrollBannerLayout)) {
                        BrowserPageFragment.loadCachedScript(owner.scrollBannerWebView, "scroll_android", data);
                        return;
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    owner.loadScrollBannerCache();
                    return;
                }
            }
            case 2: {
                int defaultMode = BrowserPageFragment.DEFAULT_MODE;
                if (owner.isSearchReady()) {
                    // The response and the call go to the UI thread inside a BackgroundTask with
                    // mode 5, together with this callback; when search is not ready the response
                    // is dropped.
                    owner.searchEngineActivity.runOnUiThread(new BackgroundTask(this, response, call, 5));
                    return;
                }
                return;
            }
            default: {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        owner.loadPreRollCache();
                        return;
                    }
                    String data = ((ResponseBody) response.body()).string();
                    if (StringUtils.isEmpty(data)) {
                        owner.loadPreRollCache();
                        return;
                    }
                    if (!owner.adsConfig.saveAdData(data, AdPlacement.Preroll)) {
                        owner.loadPreRollCache();
                        return;
                    } else if (owner.adsWebView != null) {
                        BrowserPageFragment.loadCachedScript(owner.adsWebView, "preroll_android", data);
                        return;
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    // Exceptions in the pre-roll slot fall back to the cache without being
                    // recorded.
                    owner.loadPreRollCache();
                    return;
                }
            }
        }
    }
}
