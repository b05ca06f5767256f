/*
 * Logs an address-bar tap to both analytics channels on the first touch of a gesture. It returns
 * false so the view still handles the touch itself.
 */
package app.handlers;

import android.view.MotionEvent;
import android.view.View;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;

import fenromex.msearch.ui.activity.ActivityAnalitics;

/**
 * Отправляет аналитику при нажатии на адресную строку главного экрана.
 * Касание не «съедается».
 */
public final class AddressBarTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Action 0 is ACTION_DOWN, so one gesture logs once rather than on every move or on
        // release.
        if (event.getAction() == 0) {
            ActivityAnalitics.logSearchTap("searchbox");
            HashMap<String, Object> params = new HashMap<>();
            params.put("value", "main");
            AppMetrica.reportEvent("AddressBarTap", params);
        }
        return false;
    }
}
