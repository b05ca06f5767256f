/*
 * One candidate transcript: its words, its normalized text and a confidence score. The public
 * constructor takes all three. A private constructor plus addWords let a hypothesis be built from
 * text first, with words appended afterwards.
 */
package ru.yandex.speechkit;

import androidx.annotation.NonNull;

import java.util.Arrays;

public final class RecognitionHypothesis {
    public RecognitionHypothesis(@NonNull RecognitionWord[] words, @NonNull String normalized, float confidence) {
        this.words = words;
        this.normalized = normalized;
        this.confidence = confidence;
    }

    @NonNull
    public final RecognitionWord[] getWords() {
        return words;
    }

    @NonNull
    public final String getNormalized() {
        return normalized;
    }

    public final float getConfidence() {
        return confidence;
    }

    // For internal usage by JNI
    private RecognitionHypothesis(@NonNull String text, float confidence) {
        this.normalized = text;
        this.confidence = confidence;
        // Starts with an empty array so that addWords can append to it and getWords returns an
        // array for this path.
        this.words = new RecognitionWord[0];
    }

    @NonNull
    private RecognitionWord[] words;
    @NonNull
    private String normalized;
    private float confidence;

    // For internal usage by JNI
    private void addWords(@NonNull RecognitionWord[] words) {
        // A null word array is replaced outright by the given one.
        if (this.words == null) {
            this.words = words;
            return;
        }
        // Appends by allocating an array of both lengths and copying the old words first, then the
        // new ones. For example, 2 existing words plus 3 added give a 5-element array in that
        // order. Each call copies every existing word.
        RecognitionWord[] newWords = new RecognitionWord[this.words.length + words.length];
        System.arraycopy(this.words, 0, newWords, 0, this.words.length);
        System.arraycopy(words, 0, newWords, this.words.length, words.length);
        this.words = newWords;
    }

    @Override
    @NonNull
    public final String toString() {
        return "RecognitionHypothesis{" +
                "words=" + Arrays.toString(words) +
                ", normalized='" + normalized + '\'' +
                ", confidence=" + confidence +
                '}';
    }
}
