/*
 * Immutable holder bundling an upload URL, a batched log request payload and an API key, all fixed
 * at construction.
 */
package app.touch;

import java.net.URL;

import com.google.android.datatransport.cct.internal.BatchedLogRequest;

public final class UploadRequest {
    public final URL url;
    public final BatchedLogRequest payload;
    public final String apiKey;

    public UploadRequest(URL url, BatchedLogRequest payload, String apiKey) {
        this.url = url;
        this.payload = payload;
        this.apiKey = apiKey;
    }
}
