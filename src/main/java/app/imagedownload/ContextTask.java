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
	public BookmarkCallback loader;

	public ContextTask(Context context, String str) {
		super();

		this.context = context;

		startThread(new BackgroundTask(this, context, str, 9));
	}

}
