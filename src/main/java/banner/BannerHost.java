package banner;

import fenromex.msearch.ui.fragments.BrowserPageFragment;

/**
 * The browser page whose scroll banner a fling gesture acts on. InterceptTouchListener hands it to
 * GestureHandler mode 7, which closes that page's scroll banner on a downward fling.
 */
public final class BannerHost {
    public final BrowserPageFragment fragment;

    public BannerHost(BrowserPageFragment fragment) {
        this.fragment = fragment;
    }
}
