/*
 * Runs one deferred action for the widget or browser fragments, chosen by kind, and is posted to
 * the main thread. Kind 0 comes from WidgetJsBridge.getRefreshtime: it stores the refresh
 * interval, then either resets the shortcut button or updates the notificator state. Kind 1 uses a
 * BrowserWebViewClient target to post a delayed BackgroundTaskRunnable. Any other kind uses a
 * WidgetFragment target: it takes the web app name from payload, marks the widget active and
 * reloads it. Each kind needs target and payload of the types it casts to.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;

import app.handlers.BackgroundTaskRunnable;

public final class WidgetCallbackTask implements Runnable {
    public final int kind; //0 - save refresh interval and update widget state
                           //1 - schedule delayed browser task
                           //other - switch widget web app

    public final Object target;
    public final Object payload;

    /**
     * target and payload are cast in run() according to kind.
     */
    public WidgetCallbackTask(int kind, Object kind2, Object kind3) {
        this.kind = kind;
        this.target = kind2;
        this.payload = kind3;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                // A refresh time that is not a number falls back to 3600 seconds, and the
                // resulting value is committed to preferences.
                try {
                    String str = (String) this.payload;
                    ((WidgetJsBridge) this.target).widgetFragment.refreshIntervalSeconds = Integer.parseInt(str);
                } catch (NumberFormatException e) {
                    ((WidgetJsBridge) this.target).widgetFragment.refreshIntervalSeconds = 3600;
                }
                ((WidgetJsBridge) this.target).widgetFragment.
                        prefsEditor.putLong("pref_widget_refresh_time", ((WidgetJsBridge) this.target).widgetFragment.refreshIntervalSeconds).commit();
                // && binds tighter than ||, so the shortcut is reset when version and web app
                // match the last values with the notificator off, or when no animation is pending,
                // or when the home page is not shown; otherwise the notificator state is updated.
                if (((WidgetJsBridge) this.target).widgetFragment.lastUrl.equals(((WidgetJsBridge) this.target).widgetFragment.widgetVersion) &&
                        ((WidgetJsBridge) this.target).widgetFragment.lastTag.equals(((WidgetJsBridge) this.target).widgetFragment.widgetWebApp) &&
                        !((WidgetJsBridge) this.target).widgetFragment.prefs.getBoolean("notificator_state", false) ||
                        !((WidgetJsBridge) this.target).widgetFragment.showAnimation ||
                        !((WidgetJsBridge) this.target).widgetFragment.mainActivity.isOnHomePage) {
                    ((WidgetJsBridge) this.target).widgetFragment.mainActivity.resetShortcutButton();
                } else {
                    WidgetFragment.updateNotificatorState(((WidgetJsBridge) this.target).widgetFragment);
                }
                ((WidgetJsBridge) this.target).widgetFragment.showAnimation = false;
                ((WidgetJsBridge) this.target).widgetFragment.mainActivity.widgetsButton.setVisibility(View.VISIBLE);
                return;
            case 1:
                BrowserPageFragment browserFragment = ((BrowserWebViewClient) this.target).fragment3;
                // The new runnable is stored in pendingRunnable and posted on adsHandler after
                // loadTimeout ms.
                BackgroundTaskRunnable task = (BackgroundTaskRunnable) (browserFragment.pendingRunnable = new BackgroundTaskRunnable(this, 5));
                browserFragment.adsHandler.postDelayed(task, browserFragment.searchEngineActivity.loadTimeout);
                return;
            // The version is cleared and the state set to active before buildWidgetUrl runs, so
            // the loaded URL uses the new web app.
            default:
                ((WidgetFragment) this.target).widgetVersion = "";
                ((WidgetFragment) this.target).widgetState = "active";
                ((WidgetFragment) this.target).widgetWebApp = (String) this.payload;
                ((WidgetFragment) this.target).webView.loadUrl(((WidgetFragment) this.target).buildWidgetUrl());
                return;
        }
    }
}
