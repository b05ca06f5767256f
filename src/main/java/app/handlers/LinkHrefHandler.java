package app.handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.network.LinkTouchHandler;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.StringUtils;

/**
 * Answer of WebView.requestFocusNodeHref for an image link tapped in the main-screen feed
 * (GestureHandler mode 4): the tap was already taken, so the link's address ("url", or the
 * image's "src" when the link has none) goes through LinkTouchHandler.handleUrl, which loads it
 * in the feed when the app does not open it itself. Nothing happens once the activity is finishing.
 */
public final class LinkHrefHandler extends Handler {
    public final LinkTouchHandler owner;
    public final NewMainActivity activity;

    public LinkHrefHandler(LinkTouchHandler owner, NewMainActivity activity) {
        super(Looper.getMainLooper());
        this.owner = owner;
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
            owner.handleUrl(url, true);
        }
    }
}
