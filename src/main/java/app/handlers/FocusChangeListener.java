/*
 * Reacts to focus changes on two kinds of field, picked by action. Value 0 treats target as the
 * main screen and swaps its search panel and fake cursor. Any other value treats target as a page
 * fragment and switches the window's soft input mode.
 */
package app.handlers;

import android.view.View;
import android.view.WindowManager;

import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.fragments.BrowserPageFragment;

/**
 * Смена фокуса:
 * <ul>
 *   <li>{@code 0} — поле поиска главного экрана: скрывает/показывает панель
 *       и ложный курсор;</li>
 *   <li>иначе — поле во фрагменте страницы: меняет режим экранной клавиатуры окна.</li>
 * </ul>
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {

    public final int action;
    public final Object target;

    /**
     * target is kept as Object and cast in onFocusChange, so an action that doesn't match its type
     * throws ClassCastException there.
     */
    public FocusChangeListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (action) {
            case 0: {
                NewMainActivity active = (NewMainActivity) target;
                if (hasFocus) {
                    // On focus the panel is hidden and the fake cursor removed, so only the real
                    // cursor shows.
                    active.hideSearchPanel(false);
                    active.fakeCursorLayout.setVisibility(View.GONE);
                } else {
                    // Show fake cursor only when field is empty.
                    if (active.searchInput.getText().length() == 0) {
                        active.fakeCursorLayout.setVisibility(View.VISIBLE);
                    }
                    // restorePanelLayout runs on every focus loss, whether or not the fake cursor
                    // was shown.
                    active.restorePanelLayout(true);
                }
                return;
            }
            default: {
                BrowserPageFragment fragment = (BrowserPageFragment) target;
                if (hasFocus) {
                    // While focused, adjust-resize shrinks the window above the keyboard.
                    // STATE_ALWAYS_HIDDEN, set in both branches, keeps the keyboard from opening
                    // automatically when the window gains focus.
                    fragment.searchEngineActivity.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } else {
                    // On focus loss the window pans instead of resizing.
                    fragment.searchEngineActivity.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                return;
            }
        }
    }
}
