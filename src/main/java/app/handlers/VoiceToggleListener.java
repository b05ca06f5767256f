package app.handlers;

import android.Manifest;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.app.ActivityCompat;

import fenromex.msearch.ui.activity.VoiceRecognitionActivity;

/**
 * The microphone toggle of VoiceRecognitionActivity (mode 4). Checking it shows the level bar and asks
 * for the microphone with request code 100, whose grant starts listening; unchecking it stops listening.
 */
public final class VoiceToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final VoiceRecognitionActivity activity;

    public VoiceToggleListener(VoiceRecognitionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        VoiceRecognitionActivity activ = activity;
        if (isChecked) {
            activ.volumeBar.setVisibility(View.VISIBLE);
            activ.volumeBar.setIndeterminate(true);
            ActivityCompat.requestPermissions(activ, new String[]{Manifest.permission.RECORD_AUDIO}, 100);
        } else {
            activ.volumeBar.setIndeterminate(false);
            activ.volumeBar.setVisibility(View.INVISIBLE);
            activ.recognizer.stopListening();
        }
    }
}
