/*
 * Checked exception that passes the given Throwable up as its cause; BaseSpeechKit.init throws it.
 */
package ru.yandex.speechkit;

public class BaseSpeechKit$LibraryInitializationException extends Exception {
    public BaseSpeechKit$LibraryInitializationException(Throwable cause) {
        super(cause);
    }
}
