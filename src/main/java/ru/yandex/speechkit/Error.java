/*
 * Carries a numeric code and a text message, the form in which IdentificationListener reports a
 * failure. The constructor accepts any int, so a code need not match one of the ERROR_ constants,
 * which run from 1 to 14. The class is Serializable, and toString prints both fields.
 */
package ru.yandex.speechkit;

import java.io.Serializable;

/**
 * Error details.
 */
public final class Error implements Serializable {

    /**
     * Literal name used by toString, which gives for example Error{message='x', code=7}.
     */
    private static final String CLASS_NAME = "Error";

    public static final int ERROR_INVALID_API_KEY = 1;
    public static final int ERROR_AUDIO_RECORDING = 2;
    public static final int ERROR_AUDIO_PLAYING = 3;
    public static final int ERROR_AUDIO_PERMISSIONS = 4;
    public static final int ERROR_AUDIO_INTERRUPTED = 5;
    public static final int ERROR_AUDIO_ENCODING = 6;
    public static final int ERROR_NETWORK = 7;
    public static final int ERROR_SERVER = 8;
    public static final int ERROR_NO_SPEECH_DETECTED = 9;
    public static final int ERROR_NO_TEXT_TO_SYNTHESIZE = 10;
    public static final int ERROR_MODEL = 11;
    public static final int ERROR_BIOMETRY = 12;
    public static final int ERROR_PLATFORM_RECOGNITION = 13;
    public static final int ERROR_AUDIO_PERMISSIONS_WITH_NEVER_ASK_AGAIN = 14;

    private int code;
    private String message;

    public Error(final int code, final String message) {
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

    @Override
    public final String toString() {
        return CLASS_NAME + "{" +
                "message='" + message + '\'' +
                ", code=" + code +
                '}';
    }
}
