/*
 * A Request that can also stop recording and be destroyed.
 */
package ru.yandex.speechkit;

public interface VoiceRequest extends Request {
    void stopRecording();

    void destroy();
}
