/*
 * Java front for a native voice dialog: the constructor passes every setting and the listener and
 * audio source adapters to native_create, and keeps the returned handle in the NativeHandleHolder
 * base. Each public method forwards that handle to its matching native call, and destroyHandle
 * frees the native object.
 */
package ru.yandex.speechkit.internal;

import org.json.JSONObject;

import ru.yandex.speechkit.AudioProcessingMode;

public class VoiceDialogJniImpl extends NativeHandleHolder {
    public VoiceDialogJniImpl(
        VoiceDialogListenerJniAdapter listenerAdapter,
        AudioSourceJniAdapter audioSourceAdapter,
        String oauthToken, String uuid, String applicationName,
        String channels, long uniproxyServerRequestTimeoutMs, boolean logging,
        String recognitionMode,
        long phraseBeginTimeoutMs, long phraseEndTimeoutMs, long pauseTimeoutMs, long maxSpeechTimeMs,
        float vadClassifierThreshold,
        String model, String phraseSpotterModel,
        AudioProcessingMode audioProcessingMode,
        boolean voiceActivityDetectorEnabled) {

        // Only the adapters' native handles are passed, so both adapters must be fully built
        // first; the processing mode crosses as its integer value.
        setNativeHandle(native_create(listenerAdapter.getNativeHandle(), audioSourceAdapter.getNativeHandle(), oauthToken, uuid, applicationName, channels, uniproxyServerRequestTimeoutMs, logging, recognitionMode, phraseBeginTimeoutMs, phraseEndTimeoutMs, pauseTimeoutMs, maxSpeechTimeMs, vadClassifierThreshold, model, phraseSpotterModel, audioProcessingMode.getValue(), voiceActivityDetectorEnabled));
    }

    private native long native_create(
        long listenerAdapterHandle,
        long audioSourceAdapterHandle,
        String oauthToken, String uuid, String applicationName,
        String channels, long uniproxyServerRequestTimeoutMs, boolean logging,
        String recognitionMode,
        long phraseBeginTimeoutMs, long phraseEndTimeoutMs, long pauseTimeoutMs, long maxSpeechTimeMs,
        float vadClassifierThreshold,
        String model, String phraseSpotterModel,
        int audioProcessingModeValue,
        boolean voiceActivityDetectorEnabled);

    public void prepare() {
        native_prepare(getNativeHandle());
    }

    private native void native_prepare(long nativeHandle);

    public void startPhraseSpotter() {
        native_startPhraseSpotter(getNativeHandle());
    }

    private native void native_startPhraseSpotter(long nativeHandle);

    public void startVoiceInput(JSONObject vinsRequest, boolean canSay) {
        // The JSON request crosses the boundary as text; a null request throws
        // NullPointerException from toString before any native call.
        native_startVoiceInput(getNativeHandle(), vinsRequest.toString(), canSay);
    }

    private native void native_startVoiceInput(long nativeHandle, String vinsRequest, boolean canSay);


    public void startVinsRequest(JSONObject vinsRequest) {
        // Sends only the request, without the canSay flag that startVoiceInput takes.
        native_startVinsRequest(getNativeHandle(), vinsRequest.toString());
    }

    private native void native_startVinsRequest(long nativeHandle, String vinsRequest);

    public void stopRecognition() {
        native_stopRecognition(getNativeHandle());
    }

    private native void native_stopRecognition(long nativeHandle);

    public void cancel() {
        native_cancel(getNativeHandle());
    }

    private native void native_cancel(long nativeHandle);

    @Override
    protected void destroyHandle(long nativeHandle) {
        native_destroy(nativeHandle);
    }

    private native void native_destroy(long nativeHandle);
}
