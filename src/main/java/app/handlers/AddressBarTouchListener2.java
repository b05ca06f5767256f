/*
 * Touch listener for the address bar whose behaviour depends on mode. A nonzero mode marks the
 * engine's keyboard as shown on every touch event, while mode 0 reports an AddressBarTap analytics
 * event on each finger-down. It never consumes the event, so the view's normal touch handling
 * always runs.
 */
package app.handlers;

import java.util.Collections;

import io.appmetrica.analytics.AppMetrica;
import android.view.MotionEvent;
import android.view.View;

import fenromex.msearch.ui.activity.ActivitySearchEngine;

public final class AddressBarTouchListener2 implements View.OnTouchListener {
    public final int mode;
    public final ActivitySearchEngine engine;

    public AddressBarTouchListener2(ActivitySearchEngine engine, int mode) {
        this.mode = mode;
        this.engine = engine;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        if (this.mode != 0) {
            engine.keyboardShown = true;
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        AppMetrica.reportEvent("AddressBarTap", Collections.singletonMap("value", (Object) "browser"));
        return false;
    }
}
