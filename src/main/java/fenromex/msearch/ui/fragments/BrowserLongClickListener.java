/*
 * Handles long presses for two kinds of owner, chosen by mode. With mode 0 the owner is a
 * ShareMenuFragment: a long press opens the night mode dialog for the browser and closes the share
 * menu. Any other mode treats the owner as a WebViewHelper and maps the WebView hit test under the
 * finger to an action. These actions are the phone handler, a mail or map intent, an image menu, a
 * link menu, or an asynchronous request for a linked image's href. The return value tells Android
 * whether the press was consumed.
 */
package fenromex.msearch.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import fenromex.msearch.util.helpers.ImageSrcHandler;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.WebViewHelper;

public final class BrowserLongClickListener implements View.OnLongClickListener {
    public final int mode;
    public final Object owner;

    public BrowserLongClickListener(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View v) {
        int i = mode;
        Object owner = this.owner;
        switch (i) {
            case 0: {
                ShareMenuFragment smf = (ShareMenuFragment) owner;
                NightModeDialogFragment.show(smf.getActivity(), "browser");
                smf.dialog.cancel();
                return true;
            }
            default: {
                final WebViewHelper webViewHelper = (WebViewHelper) owner;
                if (webViewHelper.webView != null && webViewHelper.ready) {
                    // Presses count only when more than 1500 ms separate now from lastTime. For
                    // example, if lastTime was 1000 ms ago the difference is 1000, not above 1500,
                    // and false is returned.
                    if (Math.abs(System.currentTimeMillis() - webViewHelper.lastTime) > 1500L) {
                        final WebView view = webViewHelper.webView;
                        WebView.HitTestResult hr = view.getHitTestResult();
                        // getExtra holds the number, address, URL or image source that fits the
                        // hit type, and it may be null.
                        String data = hr.getExtra();
                        final int type = hr.getType();
                        final FragmentActivity fa = webViewHelper.activity;
                        if (type == WebView.HitTestResult.PHONE_TYPE) {
                            IntentHelper.processPhone(fa, data);
                        } else if (type == WebView.HitTestResult.EMAIL_TYPE || type == WebView.HitTestResult.GEO_TYPE) {
                            if (data != null) {
                                // The hit test gives the bare address, without its mailto: or geo: scheme.
                                data = type == WebView.HitTestResult.EMAIL_TYPE ? "mailto:" + data : "geo:0,0?q=" + Uri.encode(data);
                                IntentHelper.openUri(fa, Uri.parse(data), true);
                            }
                        } else if (type == WebView.HitTestResult.IMAGE_TYPE) {
                            try {
                                ImageContextMenuDialogFragment dialog = new ImageContextMenuDialogFragment();
                                Bundle args = new Bundle();
                                args.putString("image_url", data);
                                dialog.setArguments(args);
                                dialog.show(((WebViewHelper) owner).activity.getSupportFragmentManager(), "BrowserImageDialogFragment");
                            } catch (IllegalStateException e2) {
                                e2.printStackTrace();
                            }
                        } else {
                            if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                                LinkMenuFragment dialog = new LinkMenuFragment();
                                Bundle args = new Bundle();
                                args.putString("arg_url", data);
                                // The link menu receives the URL together with the helper's
                                // pageType under arg_activity_type.
                                args.putInt("arg_activity_type", ((WebViewHelper) owner).pageType);
                                dialog.setArguments(args);
                                try {
                                    dialog.show(((WebViewHelper) owner).activity.getSupportFragmentManager(), "BrowserLinkDialogFragment");
                                } catch (IllegalStateException e2) {
                                    e2.printStackTrace();
                                }
                            } else if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                                Message msg = new Message();
                                msg.setTarget(new ImageSrcHandler(fa, ((WebViewHelper) owner).pageType));
                                // requestFocusNodeHref fills the message with the link's href and
                                // the image source and sends it to ImageSrcHandler later, so this
                                // branch returns before the menu exists.
                                view.requestFocusNodeHref(msg);
                            } else {
                                // Any other hit type, such as plain text, leaves the press
                                // unconsumed so the default long-press handling runs.
                                return false;
                            }
                        }
                        // Every handled type returns true, even an email or geo hit that had no
                        // data to open.
                        return true;
                    }
                }
                return false;
            }
        }
    }
}
