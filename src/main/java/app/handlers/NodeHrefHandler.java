package app.handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.util.helpers.StringUtils;

/**
 * Answer of WebView.requestFocusNodeHref for an image link tapped on the results page (mode 0,
 * ActivitySearchResult.handleWebNodeAction): the link's address ("url", or the image's "src" when
 * the link has none) opens through openInSearchEngine, unless the activity is finishing.
 */
public final class NodeHrefHandler extends Handler {
    public final int mode;
    public final ActivitySearchResult activity;

    public NodeHrefHandler(ActivitySearchResult activity, int mode) {
        super(Looper.getMainLooper());
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        Bundle data = msg.getData();
        String url = data.getString("url");
        if (StringUtils.isEmpty(url)) {
            url = data.getString("src");
        }
        if (!StringUtils.isEmpty(url) && !activity.isFinishing()) {
            activity.openInSearchEngine(url);
        }
    }
}
