package app.handlers;

import android.support.v4.media.d_2;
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
        // Any mode other than 0 only marks the bar as focused and never logs.
        if (this.mode != 0) {
            engine.searchBarFocused = true;
            return false;
        }
        // Mode 0 logs the tap on ACTION_DOWN only; every path returns false so the view still
        // handles the touch.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        d_2.z("value", "browser", "AddressBarTap");
        return false;
    }
}
