package data;

import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Views of a loading panel (layoutLoadingExtensions of activity_extensions): the panel, its
 * scrolling view and the loading text.
 */
public final class LoadingLayoutBinding {
    public final ScrollView root;
    public final ScrollView loadingScroll;
    public final TextView loadingText;

    public LoadingLayoutBinding(ScrollView root, ScrollView loadingScroll, TextView loadingText) {
        this.root = root;
        this.loadingScroll = loadingScroll;
        this.loadingText = loadingText;
    }
}
