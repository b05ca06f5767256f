/*
 * Speech synthesis contract: prepare, synthesize text in a mode, cancel, play and destroy.
 */
package ru.yandex.speechkit;

import androidx.annotation.NonNull;

public interface Vocalizer {
    void prepare();

    void synthesize(@NonNull String text, @NonNull Vocalizer$TextSynthesizingMode mode);

    void cancel();

    void play();

    void destroy();
}
