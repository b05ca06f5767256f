/*
 * Holds one recognition result: an array of hypotheses, optional biometry data and an optional
 * request id. getBestResultText() treats the first hypothesis as the best one.
 */
package ru.yandex.speechkit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Recognition {
    @Nullable
    private String requestId;
    @NonNull
    private RecognitionHypothesis[] hypotheses;
    @Nullable
    private Biometry biometry;

    public Recognition(@NonNull RecognitionHypothesis[] hypotheses, @Nullable final Biometry biometry) {
        this.hypotheses = hypotheses;
        this.biometry = biometry;
    }

    public Recognition(@NonNull RecognitionHypothesis[] hypotheses, @Nullable String requestId, @Nullable final Biometry biometry) {
        // Delegates to the two-argument constructor and then sets the id, which otherwise stays
        // null.
        this(hypotheses, biometry);
        this.requestId = requestId;
    }

    @Nullable
    public String getRequestId() {
        return requestId;
    }

    @NonNull
    public RecognitionHypothesis[] getHypotheses() {
        // Returns the stored array itself, so changes made to it are seen through this object.
        return hypotheses;
    }

    @NonNull
    public String getBestResultText() {
        // An empty array gives "" instead of throwing. Otherwise it returns the first hypothesis's
        // normalized text, so hypotheses "hello" and "hallo" give "hello".
        if (hypotheses.length > 0) {
            return hypotheses[0].getNormalized();
        }
        return "";
    }

    @Nullable
    public Biometry getBiometry() {
        return biometry;
    }

    @NonNull
    @Override
    public String toString() {
        return "Recognition{" +
                "hypotheses=" + hypotheses + "'" +
                "biometry=" + biometry + "'" +
                "requestId='" + requestId + '\'' +
                '}';
    }
}
