/*
 * Clickable text span that opens one of two legal pages in the in-app browser with the given
 * color: action 0 opens the terms of use, any other value the privacy policy.
 */
package app.handlers;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

import fenromex.msearch.ui.activity.ActivityReceiveBrowserLink;

/**
 * Кликабельная ссылка на правовые документы: {@code 0} — условия использования,
 * иначе — политика конфиденциальности.
 */
public final class LegalLinkSpan extends ClickableSpan {

    public final int action;
    public final Activity activity;
    /**
     * The color is passed through to openBrowser on every click.
     */
    public final int color;

    public LegalLinkSpan(Activity activity, int color, int action) {
        super();
        this.action = action;
        this.activity = activity;
        this.color = color;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 is special, so any nonzero action opens the privacy page.
        switch (action) {
            case 0:
                ActivityReceiveBrowserLink.openBrowser(activity, "https://app.example/policies/termsofuse/", color);
                return;
            default:
                ActivityReceiveBrowserLink.openBrowser(activity, "https://app.example/policies/privacy/", color);
                return;
        }
    }
}
