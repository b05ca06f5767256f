/*
 * Runs the platform SpeechRecognizer on a small screen that shows the live input level on a
 * progress bar and the recognized text, or an error message, in a text view. onCreate creates the
 * recognizer and builds one reusable request intent, asking for English, the free-form model and
 * up to three results, and hands the toggle to VoiceToggleListener. Listening starts from the
 * permission callback once request 100 is granted. The recognizer is destroyed in onStop and
 * created again in onResume, and the RecognitionListener callbacks drive the bar, the toggle and
 * the text.
 */
package fenromex.msearch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.handlers.VoiceToggleListener;

import java.util.ArrayList;

import fenromex.msearch.R;
import fenromex.msearch.util.helpers.ToastHelper;

/**
 * Acts as its own RecognitionListener, so every recognizer callback updates this activity's views.
 */
public class VoiceRecognitionActivity extends Activity implements
        RecognitionListener {

    public TextView resultText;
    public ProgressBar volumeBar;
    public ToggleButton micToggle;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_search);
        resultText = (TextView) this.findViewById(R.id.textView1);
        volumeBar = (ProgressBar) this.findViewById(R.id.progressBar1);
        micToggle = (ToggleButton) this.findViewById(R.id.toggleButton1);

        // The volume bar stays invisible here; the recognition callbacks change only its mode,
        // maximum and progress.
        volumeBar.setVisibility(View.INVISIBLE);
        // The recognizer is created here and again in onResume after onStop has destroyed it and
        // set it to null.
        recognizer = SpeechRecognizer.createSpeechRecognizer(this);

        SpeechRecognizer.isRecognitionAvailable(this);
        recognizer.setRecognitionListener(this);

        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        // The language preference, the free-form model and the limit of at most three alternatives
        // are set once and reused by each startListening call.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en");
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);

        micToggle.setOnCheckedChangeListener(new VoiceToggleListener(this, 4));

    }

    /**
     * Built once in onCreate and passed unchanged to startListening.
     */
    public Intent recognizerIntent;
    public SpeechRecognizer recognizer = null;

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100: {

                // An empty grantResults array means the request was interrupted, so this is
                // handled as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recognizer.startListening(recognizerIntent);
                } else {
                    ToastHelper.showToast(this, "Permission Denied!", Toast.LENGTH_SHORT);
                }
                break;
            }

        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Recreates the recognizer after onStop, because a destroyed recognizer cannot be used
        // again.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(this);
            recognizer.setRecognitionListener(this);
        }
    }

    @Override
    public final void onBeginningOfSpeech() {
        // A maximum of 10 sets the scale for the dB values that onRmsChanged writes as progress.
        volumeBar.setIndeterminate(false);
        volumeBar.setMax(10);
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {}

    @Override
    public final void onEndOfSpeech() {
        // The bar goes back to indeterminate while the speech is processed, and the toggle is
        // unchecked because listening has ended.
        volumeBar.setIndeterminate(true);
        micToggle.setChecked(false);
    }

    @Override
    public final void onError(int errorCode) {
        // Each known error code maps to its own message, and any other code shows a generic retry
        // message.
        String errorMessage = "";
        switch (errorCode) {

            case SpeechRecognizer.ERROR_AUDIO:
                errorMessage = "Audio recording error";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                errorMessage = "Client side error";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                errorMessage = "Insufficient permissions";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                errorMessage = "Network error";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                errorMessage = "Network timeout";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                errorMessage = "No match";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                errorMessage = "RecognitionService busy";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                errorMessage = "error from server";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                errorMessage = "No speech input";
                break;
            default:
                errorMessage = "Didn't understand, please try again.";
                break;
        }
        resultText.setText(errorMessage);
        // Unchecking the toggle returns it to the idle state so the user can try again.
        micToggle.setChecked(false);
    }

    /* (non-Javadoc)
     * @see android.speech.RecognitionListener#onEvent(int, android.os.Bundle)
     */
    @Override
    public final void onEvent(int eventType, Bundle params) {
    }

    @Override
    public final void onPartialResults(Bundle partialResults) {
    }

    /* (non-Javadoc)
     * @see android.speech.RecognitionListener#onReadyForSpeech(android.os.Bundle)
     */
    @Override
    public final void onReadyForSpeech(Bundle params) {

    }

    /* (non-Javadoc)
     * @see android.speech.RecognitionListener#onResults(android.os.Bundle)
     */
    @Override
    public final void onResults(Bundle results) {
        // The list has at most three entries because of EXTRA_MAX_RESULTS.
        ArrayList<String> strlist = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String str = "";
        // Every alternative is followed by a newline; for example, ["hello", "hollow"] becomes
        // "hello\nhollow\n".
        for (String text : strlist) {
            str += (text + "\n");
        }
        resultText.setText(str);
    }

    /* (non-Javadoc)
     * @see android.speech.RecognitionListener#onRmsChanged(float)
     */
    @Override
    public final void onRmsChanged(float rmsdB) {
        // The cast drops the fraction, and ProgressBar keeps the value within 0 to the maximum of
        // 10, so a negative reading shows as 0.
        volumeBar.setProgress((int) rmsdB);

    }

    @Override
    public final void onStop() {
        super.onStop();
        // The recognizer is released and the field cleared, so onResume knows to create a new one.
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

}
