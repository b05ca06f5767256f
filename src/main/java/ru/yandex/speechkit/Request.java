/*
 * Minimal request contract: a request can be started or cancelled.
 */
package ru.yandex.speechkit;

public interface Request {
    void start();

    void cancel();
}
