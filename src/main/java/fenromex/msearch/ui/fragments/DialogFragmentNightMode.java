/*
 * Lets the user toggle night mode and eye protection and set a brightness level. Each change is
 * sent at once as a NightModeEvent through clq.a().d, and all values are saved when the dialog
 * pauses. show() passes a "from_form" label that every analytics call receives. a() seeds the
 * switches and the seek bar from the default preferences and disables the dependent controls while
 * night mode is off. The fragment passes itself to clq.a().a in onCreate and to clq.a().c in
 * onDestroy, and onEvent clears the inherited overlay on mode 3.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import core.NightModeEvent;
import core.NightModeManager;
import o.clq;
import o.mj;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityAnalitics;

public class DialogFragmentNightMode extends DialogFragmentNight implements CompoundButton.OnCheckedChangeListener {
    Switch nightModeSwitch;
    SeekBar brightnessBar;

    private SharedPreferences prefs;
    private NightModeManager nightModeManager;
    /**
     * Analytics label; it stays "undefined" when no argument supplies it.
     */
    private String fromForm = "undefined";

    private TextView eyeProtectorHint;
    private TextView brightnessHint;

    /**
     * Set in a(); onPause and setControlsEnabled rely on a() having run first.
     */
    private Context context;
    private Switch eyeProtectorSwitch;

    public static void show(FragmentActivity activity, String fromForm){
        // Does nothing for a null or finishing activity, or when the manager's a() call for the
        // tag returns null.
        if (activity != null && !activity.isFinishing()
                && activity.getSupportFragmentManager().a("DialogFragmentNightMode") == null) {

            DialogFragmentNightMode dlgNightMode = new DialogFragmentNightMode();

            Bundle bundle = new Bundle();
            bundle.putString("from_form", fromForm);
            dlgNightMode.setArguments(bundle);

            dlgNightMode.a(activity.getSupportFragmentManager(), "DialogFragmentNightMode");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clq.a().a(this);
    }

    @Override
    public void onDestroy() {
        clq.a().c(this);
        super.onDestroy();
    }

    @Override
    public final Dialog a() {
        context = getActivity().getApplicationContext();

        if(getArguments()!=null)
            fromForm = getArguments().getString("from_form", "undefined");

        nightModeManager = NightModeManager.getInstance(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.WBVNightModeDialogTitle);

        // A null listener means Done only closes the dialog; the values are saved in onPause.
        builder.setPositiveButton(R.string.Done, null);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_night_mode, null);
        brightnessBar = (SeekBar) view.findViewById(R.id.seekBarBrightness);
        eyeProtectorHint = (TextView) view.findViewById(R.id.tvHintEyeProtector);
        brightnessHint = (TextView) view.findViewById(R.id.tvHintBrightness);

        nightModeSwitch = (Switch) view.findViewById(R.id.switcherNightModeOn);
        // setChecked runs before the listener is attached, so seeding the stored state fires no
        // events or analytics.
        nightModeSwitch.setChecked(prefs.getBoolean("night_mode_on", false));
        nightModeSwitch.setOnCheckedChangeListener(this);

        eyeProtectorSwitch = (Switch) view.findViewById(R.id.switcherEyeProtector);
        eyeProtectorSwitch.setChecked(prefs.getBoolean("protect_eye_mode_on", false));
        eyeProtectorSwitch.setOnCheckedChangeListener(this);

        // The dependent controls start out matching the stored night-mode flag.
        setControlsEnabled(nightModeSwitch.isChecked());

        // 40 is the default brightness, the same value sent with the switch-off events.
        brightnessBar.setProgress(prefs.getInt("brightness_lavel", 40));

        ((SeekBar) view.findViewById(R.id.seekBarBrightness)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Brightness moves are sent only while night mode is on, as mode 1 with the new
                // level taken from getProgress.
                if (nightModeSwitch.isChecked()) {
                    clq.a().d(new NightModeEvent(1, brightnessBar.getProgress()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Every pause overwrites the stored values with the current controls, and the start time
        // is refreshed on each pause while night mode is on, not only when it is switched on.
        boolean nightModeOn = nightModeSwitch.isChecked();
        boolean eyeProtectorOn = eyeProtectorSwitch.isChecked();
        int brightness = brightnessBar.getProgress();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("night_mode_on", nightModeOn);
        if (nightModeOn) {
            editor.putLong("last_time_start_night_mode", System.currentTimeMillis());
        }
        editor.putBoolean("protect_eye_mode_on", eyeProtectorOn);
        // commit() writes all the keys from this editor synchronously.
        editor.putInt("brightness_lavel", brightness).commit();
    }

    // event modes: 0 night off, 1 night on, 2 eye protector on, 3 eye protector off
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        switch (compoundButton.getId()) {
            case R.id.switcherNightModeOn:
                if (b) {
                    clq.a().d(new NightModeEvent(1, brightnessBar.getProgress()));

                    // Turning night mode on also sends mode 2 when the protector is already
                    // checked, so both take effect together.
                    if (eyeProtectorSwitch.isChecked())
                        clq.a().d(new NightModeEvent(2, brightnessBar.getProgress()));

                    ActivityAnalitics.nightModeOn(fromForm);
                } else {
                    // Turning night mode off sends only mode 0 with 40 and leaves the
                    // eye-protector switch as it is.
                    clq.a().d(new NightModeEvent(0, 40));
                    ActivityAnalitics.nightModeOff(fromForm);
                }

                nightModeManager.setNightMode(b, false);
                // The hints, protector switch and seek bar follow the new night-mode state.
                setControlsEnabled(b);

                break;
            case R.id.switcherEyeProtector:
                // While night mode is off, protector changes send nothing; their state is only
                // saved in onPause.
                if (!nightModeSwitch.isChecked()) {
                    break;
                }

                if (b) {
                    clq.a().d(new NightModeEvent(2, brightnessBar.getProgress()));

                    ActivityAnalitics.eyeProtectorOn(fromForm);
                } else {
                    ActivityAnalitics.eyeProtectorOff(fromForm);

                    clq.a().d(new NightModeEvent(3, 40));
                }


                break;
        }

    }

    private void setControlsEnabled(boolean b){

        int colorId = 0;

        if(b){
            colorId = mj.c(context, android.R.color.black);
        } else {
            colorId = mj.c(context, R.color.gray);
        }

        // With b false both hints turn gray and the protector switch and seek bar accept neither
        // clicks nor changes; with b true they are restored and the hints turn black.
        eyeProtectorHint.setTextColor(colorId);
        brightnessHint.setTextColor(colorId);
        eyeProtectorSwitch.setClickable(b);
        eyeProtectorSwitch.setEnabled(b);
        brightnessBar.setEnabled(b);
        brightnessBar.setClickable(b);
    }

    public void onEvent(NightModeEvent event) {
        // Only mode 3 is handled; it clears the tint of the overlay inherited from
        // DialogFragmentNight.
        if(event.mode == 3){
            removeOverlay();
        }
    }
}
