/*
 * Callbacks for a VoiceRequest: recording started, recording stopped, done, or an Error.
 */
package ru.yandex.speechkit;

public interface RegistrationListener {
    void onRegistrationStartRecording(VoiceRequest request);

    void onRegistrationStopRecording(VoiceRequest request);

    void onRegistrationDone(VoiceRequest request);

    void onRegistrationError(VoiceRequest request, Error error);
}
