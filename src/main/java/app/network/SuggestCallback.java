/*
 * Receives one string result from an asynchronous suggestion request.
 */
package app.network;

public interface SuggestCallback {
    void onResult(String result);
}
