/*
 * Callbacks for a voice identification request: recording start and stop, then a user id when
 * identification is done, or an Error when it fails.
 */
package ru.yandex.speechkit;

public interface IdentificationListener {

    void onIdentificationStartRecording(VoiceRequest voiceRequest);

    void onIdentificationStopRecording(VoiceRequest voiceRequest);

    void onIdentificationDone(VoiceRequest voiceRequest, String userId);

    void onIdentificationError(VoiceRequest voiceRequest, Error error);
}
