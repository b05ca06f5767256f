package app.handlers;

import android.content.Intent;
import android.view.View;

import io.appmetrica.analytics.AppMetrica;

import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySettingsNewsFeed;
import fenromex.msearch.ui.activity.NewMainActivity;

/**
 * Обработчик долгого нажатия на кнопки главного экрана.
 * <ul>
 *   <li>{@code 0} — кнопка клавиатуры: фокус в поле поиска и показ клавиатуры
 *       (либо сообщение, если голосовой поиск недоступен);</li>
 *   <li>иначе — открывает настройки ленты новостей.</li>
 * </ul>
 * Всегда возвращает {@code false}, чтобы нажатие не «съедалось».
 */
public final class MainViewLongClickListener implements View.OnLongClickListener {

    /**
     * Selects the branch in onLongClick: 0 handles the keyboard button, and any other value opens
     * the news feed settings.
     */
    public final int action;
    public final NewMainActivity activity;

    public MainViewLongClickListener(NewMainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (action) {
            case 0: {
                ActivityAnalitics.logInputSource("keyboard");
                // Focus and the soft keyboard are requested only while voiceSearchOn is set.
                // Otherwise the activity runs its voice search check instead.
                if (activity.voiceSearchOn) {
                    AppMetrica.reportEvent("KeyboardButtonTap");
                    activity.searchInput.requestFocus();
                    activity.inputMethodManager.showSoftInput(activity.searchInput, 0);
                } else {
                    activity.checkFailedMessageForVoiceSearch();
                    ActivityAnalitics.logInputSource("keyboard");
                }
                return false;
            }
            default: {
                // Set on the activity before startActivity. The settings screen separately
                // receives animation extra 4.
                activity.returnAnimation = 1;
                Intent intent = new Intent(activity, ActivitySettingsNewsFeed.class);
                intent.putExtra("animation", 4);
                activity.startActivity(intent);
                // Both branches return false, so the long press is never consumed here.
                return false;
            }
        }
    }
}
