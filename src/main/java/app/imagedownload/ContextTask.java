package app.imagedownload;

import android.content.Context;

import app.dispatch.BackgroundTask;

import app.network.ThreadRunner;

/**
 * Starts its background work from the constructor and keeps a strong reference to the context.
 */
public final class ContextTask extends ThreadRunner {

	public final Context context;

	public boolean attached = true;
	// Set by the download: true when the image is under 2 px on a side.
	public boolean tooSmall;
	public BookmarkCallback loader;

	public ContextTask(Context context, String str) {
		super();

		this.context = context;

		startThread(new BackgroundTask(this, context, str, 9));
	}

}
