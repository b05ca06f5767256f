package app.touch;

import java.net.URL;

import m3.p_2;

/**
 * Upload target and body. A null apiKey sends no API key header.
 */
public final class UploadRequest {
    public final URL url;
    public final p_2 payload;
    public final String apiKey;

    public UploadRequest(URL url, p_2 payload, String apiKey) {
        this.url = url;
        this.payload = payload;
        this.apiKey = apiKey;
    }
}
