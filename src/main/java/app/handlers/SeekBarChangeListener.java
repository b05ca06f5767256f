package app.handlers;

import android.widget.SeekBar;

import events.NightModeEvent;
import events.TextZoomEvent;
import fenromex.msearch.ui.fragments.NightModeDialogFragment;
import fenromex.msearch.ui.fragments.ShareMenuFragment;
import org.greenrobot.eventbus.EventBus;

public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final Object target;
    public final int mode;

    public SeekBarChangeListener(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    /**
     * Mode 1 is the night-mode brightness slider: while night mode is on, the level is stored
     * and sent at once, so the window dims as the slider moves (brightness = level / 200).
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (mode) {
            case 1:
                NightModeDialogFragment dialog = (NightModeDialogFragment) target;
                if (dialog.nightModeSwitch.isChecked()) {
                    dialog.prefs.edit().putInt("brightness_lavel", progress).apply();
                    EventBus.getDefault().post(new NightModeEvent(1, progress));
                }
                break;
            case 2:
                // Mode 2 is the browser menu's font-size slider: the label shows the progress plus
                // 70 percent, and the open page's text zoom moves by the change from the stored
                // value before the new value is stored.
                ShareMenuFragment menu = (ShareMenuFragment) target;
                menu.fontSizeText.setText(progress + 70 + "%");
                TextZoomEvent event = new TextZoomEvent();
                event.delta = progress - menu.prefs.getInt("pref_browser_font_size_new", 35);
                menu.prefs.edit().putInt("pref_browser_font_size_new", progress).apply();
                EventBus.getDefault().post(event);
                break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
