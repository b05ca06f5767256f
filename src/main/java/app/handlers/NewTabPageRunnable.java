/*
 * Delayed tasks for the search engine screen: actions 0 and 1 hide the smart button, and any other
 * action reports a new-tab-page analytics event for the current tab once.
 */
package app.handlers;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;
import java.util.Map;

import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.util.helpers.StringUtils;

final public class NewTabPageRunnable implements Runnable {

    public final int action;
    final public ActivitySearchEngine engine;

    public NewTabPageRunnable(ActivitySearchEngine activity, int action) {
        this.action = action;
        this.engine = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                engine.hideSmartButton(true);
                break;
            case 1:
                engine.hideSmartButton(true);
                break;
            default:
                // awaitingHomeLoad is cleared before the report, so the event fires once for each
                // pending home load even if the task is posted again.
                if (engine.currentTab != null && engine.currentTab.awaitingHomeLoad) {
                    engine.currentTab.awaitingHomeLoad = false;
                    String from = engine.currentTab.fromForm;
                    Map<String, Object> eventAttributes = new HashMap<>();
                    // An empty origin form is reported as "Undefined" rather than left blank.
                    eventAttributes.put("from", StringUtils.isEmpty(from) ? "Undefined" : from);
                    AppMetrica.reportEvent("NewTabPage", eventAttributes);
                }
                break;
        }
    }
}
