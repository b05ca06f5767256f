package app.handlers;

import android.widget.SeekBar;

import events.NightModeEvent;
import fenromex.msearch.ui.fragments.NightModeDialogFragment;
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
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
