/*
 * Relays voice dialog events to a VoiceDialogListener on the thread whose Looper this object was
 * created on. Every method wraps its arguments in a Runnable and posts it to the Handler, so
 * callers on other threads return at once and the listener runs later, in posting order. Each task
 * first resolves the weakly held VoiceDialog and drops the event if the dialog has been garbage
 * collected. The VINS response method also parses the JSON on that thread and turns a parse
 * failure into a VINS error.
 */
package ru.yandex.speechkit.internal;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

import ru.yandex.speechkit.Recognition;
import ru.yandex.speechkit.VinsResponse;
import ru.yandex.speechkit.VoiceDialog;
import ru.yandex.speechkit.VoiceDialogListener;

class VoiceDialogListenerAdapter {

    /**
     * Held strongly, so the listener lives as long as this adapter, unlike the dialog.
     */
    final VoiceDialogListener listener;

    VoiceDialogListenerAdapter(VoiceDialogListener listener, WeakReference<VoiceDialog> voiceDialogRef) {
        this.listener = listener;
        this.voiceDialogRef = voiceDialogRef;
    }

    /**
     * Held weakly so pending events do not keep the dialog alive; once it is collected, every
     * queued and later event is dropped.
     */
    final WeakReference<VoiceDialog> voiceDialogRef;

    /**
     * new Handler() takes the Looper of the constructing thread and throws if that thread has
     * none, so the adapter must be created on a Looper thread, typically the main one.
     */
    private final Handler handler = new Handler();

    /**
     * Posts rather than calls directly, so the listener never runs on the caller's thread and
     * events keep their posting order.
     */
    public void onRecognitionBeginInternal() {
        this.handler.post(
            new Runnable() {
                @Override
                public void run() {
                    VoiceDialog voiceDialog = voiceDialogRef.get();
                    if (voiceDialog == null) {
                        return;
                    }

                    listener.onRecognitionBegin(voiceDialog);
                }
            });
    }

    /**
     * Volume and speech flag are copied into final locals for the task, so each posted event keeps
     * the values from its own call.
     */
    public void onRecognitionVoiceInternal(final float volumePercents,
                                           final boolean speechDetected) {
        this.handler.post(
            new Runnable() {
                @Override
                public void run() {
                    VoiceDialog voiceDialog = voiceDialogRef.get();
                    if (voiceDialog == null) {
                        return;
                    }

                    listener.onRecognitionVoice(voiceDialog, volumePercents, speechDetected);
                }
            });
    }

    public void onRecognitionEndInternal() {
        this.handler.post(
            new Runnable() {
                @Override
                public void run() {
                    VoiceDialog voiceDialog = voiceDialogRef.get();
                    if (voiceDialog == null) {
                        return;
                    }

                    listener.onRecognitionEnd(voiceDialog);
                }
            });
    }

    /**
     * isFinal is passed on unchanged, letting the listener tell partial results from the final
     * one.
     */
    public void onRecognitionResultsInternal(final Recognition Recognition, final boolean isFinal) {
        this.handler.post(
            new Runnable() {
                @Override
                public void run() {
                    VoiceDialog voiceDialog = voiceDialogRef.get();
                    if (voiceDialog == null) {
                        return;
                    }

                    listener.onRecognitionResults(voiceDialog, Recognition, isFinal);
                }
            });
    }

    /**
     * The error object is passed through as it stands; no code or text is added here.
     */
    public void onRecognitionErrorInternal(final ru.yandex.speechkit.Error error) {
        this.handler.post(
            new Runnable() {
                @Override
                public void run() {
                    VoiceDialog voiceDialog = voiceDialogRef.get();
                    if (voiceDialog == null) {
                        return;
                    }

                    listener.onRecognitionError(voiceDialog, error);
                }
            });
    }

    /**
     * Same relay pattern as the recognition events, for the phrase spotter starting.
     */
    public void onPhraseSpotterBeginInternal() {
        this.handler.post(
            new Runnable() {
                @Override
                public void run() {
                    VoiceDialog voiceDialog = voiceDialogRef.get();
                    if (voiceDialog == null) {
                        return;
                    }

                    listener.onPhraseSpotterBegin(voiceDialog);
                }
            });
    }

    /**
     * The spotted phrase is delivered as received, with no trimming or checks.
     */
    public void onPhraseSpottedInternal(final String phrase) {
        this.handler.post(
            new Runnable() {
                @Override
                public void run() {
                    VoiceDialog voiceDialog = voiceDialogRef.get();
                    if (voiceDialog == null) {
                        return;
                    }

                    listener.onPhraseSpotted(voiceDialog, phrase);
                }
            });
    }

    /**
     * Posts like the other methods despite its name lacking the Internal suffix, and goes to its
     * own listener method.
     */
    public void onInterruptionPhraseSpotted(final String phrase) {
        this.handler.post(
            new Runnable() {
                @Override
                public void run() {
                    VoiceDialog voiceDialog = voiceDialogRef.get();
                    if (voiceDialog == null) {
                        return;
                    }

                    listener.onInterruptionPhraseSpotted(voiceDialog, phrase);
                }
            });
    }
    /**
     * Phrase spotter errors go to their own listener method, apart from recognition and VINS
     * errors.
     */
    public void onPhraseSpotterErrorInternal(final ru.yandex.speechkit.Error error) {
        this.handler.post(
            new Runnable() {
                @Override
                public void run() {
                    VoiceDialog voiceDialog = voiceDialogRef.get();
                    if (voiceDialog == null) {
                        return;
                    }

                    listener.onPhraseSpotterError(voiceDialog, error);
                }
            });
    }

    /**
     * Signals that a VINS request has started; the response or error arrives through the two
     * methods below.
     */
    public void onVinsRequestBeginInternal() {
        this.handler.post(
            new Runnable() {
                @Override
                public void run() {
                    VoiceDialog voiceDialog = voiceDialogRef.get();
                    if (voiceDialog == null) {
                        return;
                    }

                    listener.onVinsRequestBegin(voiceDialog);
                }
            });
    }

    public void onVinsResponseInternal(final String json) {
        this.handler.post(
            new Runnable() {
                @Override
                public void run() {
                    VoiceDialog voiceDialog = voiceDialogRef.get();
                    if (voiceDialog == null) {
                        return;
                    }
                    // The JSON is parsed on the handler thread; malformed text produces an Error
                    // with code 8 whose message holds the raw response, reported through
                    // onVinsError instead of onVinsResponse.
                    try {
                        listener.onVinsResponse(voiceDialog, new VinsResponse(new JSONObject(json)));
                    } catch (JSONException e) {
                        listener.onVinsError(voiceDialog, new ru.yandex.speechkit.Error(8, "Wrong response " + json));
                    }
                }
            });
    }

    /**
     * Errors from native code skip parsing and reach the listener directly.
     */
    public void onVinsErrorInternal(final ru.yandex.speechkit.Error error) {
        this.handler.post(
            new Runnable() {
                @Override
                public void run() {
                    VoiceDialog voiceDialog = voiceDialogRef.get();
                    if (voiceDialog == null) {
                        return;
                    }

                    listener.onVinsError(voiceDialog, error);
                }
            });
    }

    /**
     * Marks the start of spoken output; onSayingEnd or onSayingError is expected to follow.
     */
    public void onSayingBeginInternal() {
        this.handler.post(
            new Runnable() {
                @Override
                public void run() {
                    VoiceDialog voiceDialog = voiceDialogRef.get();
                    if (voiceDialog == null) {
                        return;
                    }

                    listener.onSayingBegin(voiceDialog);
                }
            });
    }

    /**
     * Dropped like every other event if the dialog has already been collected.
     */
    public void onSayingEndInternal() {
        this.handler.post(
            new Runnable() {
                @Override
                public void run() {
                    VoiceDialog voiceDialog = voiceDialogRef.get();
                    if (voiceDialog == null) {
                        return;
                    }

                    listener.onSayingEnd(voiceDialog);
                }
            });
    }

    /**
     * Last of the relays; it follows the same dialog check before calling the listener.
     */
    public void onSayingErrorInternal(final ru.yandex.speechkit.Error error) {
        this.handler.post(
            new Runnable() {
                @Override
                public void run() {
                    VoiceDialog voiceDialog = voiceDialogRef.get();
                    if (voiceDialog == null) {
                        return;
                    }

                    listener.onSayingError(voiceDialog, error);
                }
            });
    }
}
