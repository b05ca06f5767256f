/*
 * Drives repeated camera autofocus. The constructor enables focusing only when the camera's
 * current focus mode is auto or macro, and starts the first cycle at once. Each completed focus
 * clears the busy flag and schedules a FocusTask on the shared thread pool. stop ends the cycle
 * for good, since stopped is never reset. Every method that touches this state is synchronized on
 * the manager.
 */
package camera;

import android.hardware.Camera;
import android.os.AsyncTask;

import focus.FocusTask;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public final class AutoFocusManager implements Camera.AutoFocusCallback
{
	public static final ArrayList FOCUS_MODES = new ArrayList(2);
	public long autoFocusInterval;
	public FocusTask autoFocusTask;
	public boolean autoFocusing;
	public final Camera camera;
	public boolean stopped;
	public final boolean useAutoFocus;

	static
	{
		FOCUS_MODES.add("auto");
		FOCUS_MODES.add("macro");
	}

	public AutoFocusManager(Camera camera)
	{
		autoFocusInterval = 5000L;
		this.camera = camera;
		String focusMode = camera.getParameters().getFocusMode();
		boolean supported = false;
		if(FOCUS_MODES.contains(focusMode))
			supported = true;
		useAutoFocus = supported;
		start();
	}

	public final synchronized void cancelAutoFocusTask()
	{
		if(autoFocusTask != null)
		{
			if(autoFocusTask.getStatus() != AsyncTask.Status.FINISHED)
				autoFocusTask.cancel(true);
			autoFocusTask = null;
		}
	}

	public final synchronized void startAutoFocusTask()
	{
		if(!stopped)
		{
			// At most one task is pending at a time.
			if(autoFocusTask != null)
				return;
			FocusTask task = new FocusTask(this);
			try
			{
				// If the executor rejects the task, the reference stays null and nothing is
				// scheduled until start runs or the next callback arrives.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				autoFocusTask = task;
			}
			catch(RejectedExecutionException ignored) { }
		}
	}

	@Override
	public final synchronized void onAutoFocus(boolean success, Camera focusedCamera)
	{
		autoFocusing = false;
		startAutoFocusTask();
	}

	public final synchronized void start()
	{
		if(useAutoFocus)
		{
			// Clearing the reference lets a later callback schedule a new task.
			autoFocusTask = null;
			if(!stopped && !autoFocusing)
			{
				try
				{
					camera.autoFocus(this);
					autoFocusing = true;
				}
				catch(RuntimeException ignored)
				{
					// If autoFocus throws, a task is scheduled instead so the cycle continues.
					startAutoFocusTask();
				}
			}
		}
	}

	public final synchronized void stop()
	{
		stopped = true;
		if(useAutoFocus)
		{
			cancelAutoFocusTask();
			try
			{
				camera.cancelAutoFocus();
			}
			catch(RuntimeException ignored) { }
		}
	}
}
