/*
 * Speaks the stored text once the text-to-speech engine finishes initialising. Status 0
 * (TextToSpeech.SUCCESS) marks the activity's engine ready and speaks with queue mode 0, replacing
 * anything already queued. Any other status shows the activity's error text as a toast, skipped
 * when that text is empty.
 */
package app.handlers;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final ActivityWithSuggest activity;
    public final String text;

    public TtsInitListener(ActivityWithSuggest activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onInit(int status) {
        ActivityWithSuggest activity = this.activity;
        if (status == 0) {
            activity.ttsReady = true;
            activity.tts.speak(text, 0, null);
        } else {
            Context appContext = activity.getApplicationContext();
            if (!StringUtils.isEmpty(activity.ttsErrorText)) {
                ToastHelper.show(appContext, activity.ttsErrorText, 0);
            }
        }
    }
}
