package app.handlers;

import io.appmetrica.analytics.AppMetrica;

import fenromex.msearch.ui.activity.NewMainActivity;

/**
 * Отложенные действия главного экрана; действие выбирается по {@code action}.
 */
public final class MainActionRunnable implements Runnable {

    /**
     * Chooses the deferred step. Negative values and values above 9 show the speed dial without
     * the event that case 2 reports.
     */
    public final int action;
    public final NewMainActivity activity;

    public MainActionRunnable(NewMainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                activity.mainPager.A(1, true);
                return;
            case 1:
                activity.refreshPanels(true);
                return;
            case 2:
                activity.showSpeedDial();
                AppMetrica.reportEvent("SpeedDialShow");
                return;
            case 3:
                activity.pagerAdapter.feedFragment.openSection("wallpapers", null);
                return;
            case 4:
                // Moves the pager the same way as case 0, but only while isScrollingPage holds.
                if (activity.isScrollingPage()) {
                    activity.mainPager.A(1, true);
                }
                return;
            case 5:
                activity.updateScreen();
                return;
            case 6:
                // Скрыть клавиатуру.
                activity.imm.hideSoftInputFromWindow(activity.searchField.getWindowToken(), 0);
                return;
            case 7:
                activity.reloadContent();
                return;
            case 8:
                // Focus is checked when this runs, not when it was posted. With focus the keyboard
                // shows; without it the news panel is scheduled.
                if (activity.searchField.hasFocus()) {
                    activity.imm.showSoftInput(activity.searchField, 0);
                } else {
                    activity.scheduleNewsPanelShow(false);
                }
                return;
            case 9:
                activity.mainPager.z(1);
                return;
            // Unlike case 2, no SpeedDialShow event is reported here.
            default:
                activity.showSpeedDial();
                return;
        }
    }
}
