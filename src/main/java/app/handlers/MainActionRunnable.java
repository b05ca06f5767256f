/*
 * Deferred main-screen actions picked by action, each calling into NewMainActivity. Values 0 to 9
 * have their own action, and any other value only dismisses the keyboard and clears focus.
 */
package app.handlers;

import io.appmetrica.analytics.AppMetrica;

import fenromex.msearch.ui.activity.NewMainActivity;

/**
 * Отложенные действия главного экрана; действие выбирается по {@code action}.
 */
public final class MainActionRunnable implements Runnable {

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
                // Smooth-scrolls the pager to page index 1.
                activity.mainPager.setCurrentItem(1, true);
                return;
            case 1:
                activity.scrollToWidgetsPage(true);
                return;
            case 2:
                activity.dismissKeyboardAndClearFocus();
                AppMetrica.reportEvent("SpeedDialShow");
                return;
            case 3:
                activity.pagerAdapter.lastPageFragment.loadWidget("wallpapers", null);
                return;
            case 4:
                // Moves to page 1 only when isZenPrimary reports true; otherwise this action does
                // nothing.
                if (activity.isZenPrimary()) {
                    activity.mainPager.setCurrentItem(1, true);
                }
                return;
            case 5:
                activity.rebuildPagerAdapter();
                return;
            case 6:
                // Скрыть клавиатуру.
                activity.inputMethodManager.hideSoftInputFromWindow(activity.searchInput.getWindowToken(), 0);
                return;
            case 7:
                activity.showPanelLayout();
                return;
            case 8:
                // Focus is checked when this runs, not when it was posted: the keyboard shows only
                // if the field is still focused, otherwise the panel layout is restored.
                if (activity.searchInput.hasFocus()) {
                    activity.inputMethodManager.showSoftInput(activity.searchInput, 0);
                } else {
                    activity.restorePanelLayout(false);
                }
                return;
            case 9:
                // Unlike case 0, switches to page 1 without the smooth-scroll flag.
                activity.mainPager.setCurrentItem(1);
                return;
            default:
                activity.dismissKeyboardAndClearFocus();
                return;
        }
    }
}
