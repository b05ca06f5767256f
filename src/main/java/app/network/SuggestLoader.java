package app.network;

import scheduler.MultiActionHandler;

/**
 * Download starts in the constructor, before the caller can set request.
 */
public final class SuggestLoader extends ThreadRunner {

    /**
     * Read when the result arrives; if it is null, the result is dropped.
     */
    public MultiActionHandler request;

    /**
     * Starts downloading the given URL on a background thread.
     */
    public SuggestLoader(String request) {
        startThread(new SuggestTask(this, request, 0));
    }
}
