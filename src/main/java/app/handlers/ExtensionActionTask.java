/*
 * Runs one extension action once result holds the current page URL as a String. It fills the
 * template with that URL and the user's language, logs the click, then either opens the filled URL
 * or shows the link menu for it. The fields are fixed at construction; only result must be set
 * before run.
 */
package app.handlers;

import android.net.Uri;
import android.text.TextUtils;

import app.tasks.ResultRunnable;
import fenromex.msearch.data.item.rest.Extension;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.fragments.LinkMenuFragment;
import fenromex.msearch.util.helpers.StringUtils;

/**
 * Выполняет действие расширения для текущего адреса: подставляет адрес и язык
 * пользователя в шаблон, затем открывает полученный адрес или показывает меню ссылки.
 */
public final class ExtensionActionTask extends ResultRunnable {

    public final ActivitySearchEngine engine;
    public final String queryTemplate;
    public final Extension extension;
    public final String analyticsSource;
    public final String analyticsTarget;

    public ExtensionActionTask(ActivitySearchEngine engine,
                               String queryTemplate,
                               Extension extension,
                               String analyticsSource,
                               String analyticsTarget) {
        super(1);
        this.engine = engine;
        this.queryTemplate = queryTemplate;
        this.extension = extension;
        this.analyticsSource = analyticsSource;
        this.analyticsTarget = analyticsTarget;
    }

    @Override
    public final void run() {
        // Marks the search as closed before any navigation or menu is shown.
        engine.searchClosed = true;
        // Replaces every occurrence of both placeholders. For example,
        // "x?u=(current_url)&l=(user_lang)" with an English locale becomes "x?u=<page URL>&l=en".
        String urlPrepared = queryTemplate
                .replace("(current_url)", (String) result)
                .replace("(user_lang)",
                        engine.appContext.getResources().getConfiguration().locale.getLanguage());
        ActivityAnalitics.reportExtensionClick(extension.title.en, analyticsSource, analyticsTarget);
        // Only the "open_url" action navigates; any other action hides the keyboard and shows the
        // link menu for the filled URL.
        if (extension.action.equals("open_url")) {
            // When the filled URL targets the host checked here and the current page is already on
            // that host, the page's u query parameter decides. If it is present, the filled URL
            // opens; if it is absent, the tab goes back when it can.
            if (!TextUtils.isEmpty(urlPrepared) && urlPrepared.contains("://www.instapaper.com/")) {
                Uri urlFilterd = Uri.parse((String) result);
                String authority = urlFilterd.getAuthority();
                if (authority != null && authority.contains("www.instapaper.com")) {
                    if (StringUtils.isNotEmpty(urlFilterd.getQueryParameter("u"))) {
                        engine.openUrl(urlPrepared);
                    } else if (engine.currentTab.webView.canGoBack()) {
                        engine.goBack();
                        engine.hideKeyboard();
                    }
                } else {
                    engine.openUrl(urlPrepared);
                }
            } else {
                engine.openUrl(urlPrepared);
            }
        } else {
            engine.hideKeyboard();
            LinkMenuFragment.showLinkMenu(urlPrepared, true, engine);
        }
    }
}
