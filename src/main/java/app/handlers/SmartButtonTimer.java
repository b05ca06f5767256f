package app.handlers;

import fenromex.msearch.ui.activity.ActivitySearchEngine;

/**
 * Timed steps of the browser's smart buttons. Mode 0 hides the smart net button when its
 * show_time has run out; any other mode brings the smart button group back after a return from
 * background.
 */
public final class SmartButtonTimer implements Runnable {
    public final ActivitySearchEngine engine;
    public final int mode;

    public SmartButtonTimer(ActivitySearchEngine engine, int mode) {
        this.engine = engine;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                engine.hideSmartNetButton(true);
                break;
            default:
                engine.showSmartButtonPanel();
                break;
        }
    }
}
