/*
 * Handles taps on the tizer promo banner in SearchBookmarksFragment; the type given at
 * construction picks which. Type 0 is the action button: it reports the click, then routes the URL
 * to Instagram, Telegram, the in-app browser or a smartsearch widget action. Any other type is the
 * close button. Both paths end by hiding the tizer, when the route allows it, and showing the feed
 * container.
 */
package fenromex.msearch.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;

import app.suggest.BookmarksPagerAdapter;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StringUtils;

public final class TizerClickListener implements View.OnClickListener {
    public final int type;
    public final SearchBookmarksFragment owner;

    public TizerClickListener(SearchBookmarksFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                String url = owner.tizer.btnAction;
                boolean startApp = false;
                String tizerId = owner.tizer.id;
                HashMap<String, Object> param = new HashMap<>();
                // An empty tizer id is reported as Undefined, so every event carries an id.
                param.put("id", !StringUtils.isEmpty(tizerId) ? tizerId : "Undefined");
                param.put("action", "button");
                AppMetrica.reportEvent("TizerClick", param);

                // With no action URL the button simply dismisses the tizer.
                if (StringUtils.isEmpty(url)) {
                    startApp = true;
                } else {
                    // Without the main activity no route runs and startApp stays false, so the
                    // tizer stays visible while the feed is still shown.
                    if (owner.mainActivity != null) {
                        if (!StringUtils.isEmpty(url)) {
                            if (StringUtils.isWebUrl(url)) {
                                // Instagram links go to the Instagram app when an activity there
                                // resolves the intent, and to the in-app browser otherwise.
                                if (url.startsWith("https://www.instagram.com")) {
                                    boolean openProfileLinkInApp = false;
                                    //try open link in instagram app
                                    NewMainActivity activity = owner.mainActivity;
                                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                    intent.setPackage("com.instagram.android");
                                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                        activity.startActivity(intent);
                                        openProfileLinkInApp = true;
                                    }

                                    if (!openProfileLinkInApp) {
                                        owner.mainActivity.openUrl(url);
                                    }
                                } else if (url.contains("://telegram.me/") || url.contains("://t.me/")) {
                                    //try open link in telegram app
                                    boolean openProfileLinkInApp = IntentHelper.openTelegramLink(owner.mainActivity, url);

                                    if (!openProfileLinkInApp) {
                                        owner.mainActivity.openUrl(url);
                                    }
                                } else {
                                    owner.mainActivity.openUrl(url);
                                }

                                // Every web URL ends up handled, so the tizer is always hidden on
                                // this branch.
                                startApp = true;
                            } else {
                                Uri uri = Uri.parse(url);
                                if (uri.getScheme() != null && uri.getScheme().equals("smartsearch")) {
                                    BookmarksPagerAdapter adapter = owner.mainActivity.pagerAdapter;
                                    if (adapter != null) {
                                        WidgetFragment f = adapter.lastPageFragment;
                                        if (f != null && f.webView != null) {
                                            String actionName = uri.getHost();
                                            // These five actions need the search panel open before
                                            // the widget page handles the link.
                                            if ("SendEmail".equals(actionName)
                                                    || "SendSMS".equals(actionName)
                                                    || "ShareToSocial".equals(actionName)
                                                    || "ShareToAll".equals(actionName)
                                                    || "Widgets".equals(actionName)) {
                                                owner.mainActivity.showSearchPanel();
                                            }
                                            WidgetFragment page = owner.mainActivity.pagerAdapter.lastPageFragment;
                                            page.handleWidgetLink(page.webView, url, uri, true, false);

                                            startApp = true;
                                        } else
                                            startApp = true;
                                    } else
                                        startApp = true;
                                } else
                                    startApp = true;
                            }
                        }

                    }
                }
                // Only a false startApp, which happens only when mainActivity is null, keeps the
                // tizer on screen.
                if (startApp)
                    owner.hideTizerWithAnimation();

                owner.showFeedContainer();
                break;
            // Any type other than 0 is treated as the close button; it reports the close and
            // always hides the tizer.
            default:
                String tizerId2 = owner.tizer.id;
                HashMap<String, Object> param2 = new HashMap<>();
                param2.put("id", !StringUtils.isEmpty(tizerId2) ? tizerId2 : "Undefined");
                param2.put("action", "close");
                AppMetrica.reportEvent("TizerClick", param2);

                owner.hideTizerWithAnimation();
                owner.showFeedContainer();
        }
    }
}
