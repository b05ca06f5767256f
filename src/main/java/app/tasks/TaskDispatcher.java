package app.tasks;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import app.async.AsyncExecutors;
import app.async.AsyncResult;
import app.async.CompletableResult;
import app.async.CompleteListener;
import app.async.ContinuationListener;
import app.async.DirectExecutor;
import app.async.ErrorSink;
import app.async.FailureListener;
import app.async.ListenerRelay;
import app.async.ResultContinuation;
import app.async.SuccessListener;
import app.async.WrappedException;
import app.context.DefaultContext;
import app.data.Guard;
import app.delegate.DelegatingHandler;
import app.display.DisplayCallback;
import app.display.DisplayController;
import app.display.DisplayUpdate;
import app.events.Payload;
import app.favicon.BitmapMemoryCache;
import app.favicon.FaviconLoader;
import app.logging.Logger;
import app.network.ImageRequest;
import app.pool.BoundedDispatcher;
import app.session.SessionMetrics;
import app.sync.SyncManager;
import intrinsics.ViewDragCallback;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.fragments.VisualHistoryFragment2;
import fenromex.msearch.util.helpers.SearchHistory;

/** Runnable whose work is selected by {@link #kind}. */
public final class TaskDispatcher implements Runnable {
  /**
   * Not final: kind 20 replaces it with each polled task so a re-dispatch resumes with that task.
   */
  public Object target;
  public final Object subject;
  public final int kind;

  public TaskDispatcher(int kind, Object subject, Object target) {
    this.kind = kind;
    this.subject = subject;
    this.target = target;
  }

  public TaskDispatcher(UploadManager manager, Runnable runnable) {
    this.kind = 0;
    this.subject = manager;
    this.target = runnable;
  }

  /**
   * Takes target first and subject second, the reverse of the first constructor's order.
   */
  public TaskDispatcher(Object target, Object subject, int kind) {
    this.kind = kind;
    this.target = target;
    this.subject = subject;
  }

  /**
   * Each run of kind 19 takes one post from this queue, so a run without a queued post throws.
   */
  public TaskDispatcher(b9.e_2 bus) {
    this.kind = 19;
    this.target = bus;
    this.subject = new b9.PostQueue(17, 0);
  }

  /**
   * Runs the failure listener while holding the relay's delegate lock, so it cannot overlap other
   * listener calls guarded by the same lock. A null listener is skipped, and the error must be
   * non-null.
   */
  private final void failTask() {
    synchronized (((ListenerRelay) this.target).delegate) {
      Object listener = ((ListenerRelay) this.target).listener;
      if ((FailureListener) listener != null) {
        FailureListener failureListener = (FailureListener) listener;
        Exception error = ((AsyncResult) this.subject).getError();
        Guard.checkNotNull(error);
        failureListener.onFailure(error);
      }
    }
  }

  /**
   * Delivers the result under the same lock as failTask. A null listener is skipped.
   */
  private final void succeedTask() {
    synchronized (((ListenerRelay) this.target).delegate) {
      Object listener = ((ListenerRelay) this.target).listener;
      if ((SuccessListener) listener != null) {
        ((SuccessListener) listener).onSuccess(((AsyncResult) this.subject).getResult());
      }
    }
  }

  /**
   * Picks the work by kind. Any kind with no case of its own takes the favicon path.
   */
  @Override
  public final void run() {
    Object state = this.subject;
    switch (kind) {
      default:
        try {
          // A stale request skips the download entirely.
          if (!((FaviconLoader) this.target).isStale((ImageRequest) state)) {
            Bitmap bitmap = ((FaviconLoader) this.target).downloadBitmap((String) ((ImageRequest) state).url);
            BitmapMemoryCache cache = ((FaviconLoader) this.target).memoryCache;
            String key = (String) ((ImageRequest) state).url;
            Map entries = cache.entries;
            // Cache errors are only printed, so the bitmap is still posted.
            try {
              // Subtracts the replaced bitmap first so each key is counted once. For example,
              // replacing 4 KB with 6 KB raises currentSize by 2 KB net.
              if (entries.containsKey(key)) {
                cache.currentSize -= BitmapMemoryCache.sizeOf((Bitmap) entries.get(key));
              }
              entries.put(key, bitmap);
              cache.currentSize += BitmapMemoryCache.sizeOf(bitmap);
              // Trims only after the new size is added, so the limit includes this bitmap.
              cache.trimToSize();
            } catch (Throwable th) {
              th.printStackTrace();
            }
            // Checked again because the request can go stale during the download. A stale result
            // still stays in the cache but is not shown.
            if (!((FaviconLoader) this.target).isStale((ImageRequest) state)) {
              FaviconLoader loader = (FaviconLoader) this.target;
              ImageRequest req = (ImageRequest) state;
              DisplayCallback postTask = new DisplayCallback(loader, bitmap, req, 4, 0);
              ((FaviconLoader) this.target).mainHandler.post(postTask);
            }
          }
        } catch (Throwable th) {
          th.printStackTrace();
        }
        return;
      case 22:
        ((SearchHistory) this.target).addQuery((String) state);
        return;
      case 21:
        VisualHistoryFragment2.startSearchResult((ActivitySearchEngine) this.target, (VisualHistoryItem) state, true);
        return;
      // Runs queued tasks on this thread. After 16 it keeps going inline only while the dispatcher
      // reports no dispatch is needed. It returns when the queue is empty.
      case 20: {
        int i = 0;
        BoundedDispatcher pool;
        do {
          try {
            ((Runnable) this.target).run();
          } catch (Throwable th) {
            // A failing task goes to the handler, so the loop still drains the rest.
            ViewDragCallback.handleCoroutineException(DefaultContext.INSTANCE, th);
          }
          pool = (BoundedDispatcher) this.subject;
          AtomicIntegerFieldUpdater updater = BoundedDispatcher.RUNNING;
          Runnable task = pool.pollTask();
          if (task == null) {
            return;
          }
          // the next run of this dispatcher continues with the polled task
          this.target = task;
        } while (++i < 16 || !pool.dispatcher.isDispatchNeeded());

        // Hands itself back with target already set to the polled, not-yet-run task.
        pool.dispatcher.dispatch(pool, this);
        return;
      }
      case 19: {
        b9.QueuedPost pending = ((b9.PostQueue) this.subject).poll();
        if (pending == null) {
          throw new IllegalStateException("No pending post available");
        }
        ((b9.e_2) this.target).c(pending);
        return;
      }
      case 18: {
        View tab = (View) state;
        // Centers the tab. Left 400, indicator 300 and tab 100 give 400 - (300 - 100) / 2 = 300.
        // Odd differences truncate toward zero.
        int scrollValue = tab.getLeft() - (((TabPageIndicator) this.target).getWidth() - tab.getWidth()) / 2;
        ((TabPageIndicator) this.target).smoothScrollTo(scrollValue, 0);
        ((TabPageIndicator) this.target).a = null;
        return;
      }
      case 17: {
        View icon = (View) state;
        // Same centering as kind 18, applied to an icon.
        int scrollXPos = icon.getLeft() - (((IconPageIndicator) this.target).getWidth() - icon.getWidth()) / 2;
        ((IconPageIndicator) this.target).smoothScrollTo(scrollXPos, 0);
        ((IconPageIndicator) this.target).a = null;
        return;
      }
      case 16: {
        // Here subject is the controller and target is the update, the reverse of most kinds.
        DisplayController controller = (DisplayController) state;
        DisplayUpdate update = (DisplayUpdate) this.target;
        Logger log = DisplayController.LOG;
        controller.update(update.key, update.value);
        return;
      }
      case 15:
        // The callable must return a CompletableResult. A throw from call or from
        // addCompleteListener goes to the error sink instead.
        try {
          ((CompletableResult) ((Callable) state).call()).addCompleteListener(AsyncExecutors.DEFAULT, new DelegatingHandler(this));
        } catch (Exception e) {
          ((ErrorSink) this.target).onError(e);
        }
        return;
      case 14:
        SessionMetrics.record((SessionMetrics) this.target, (Payload) state);
        return;
      case 13:
        ((EditText) state).removeTextChangedListener(((com.google.android.material.textfield.s_2) ((com.google.android.material.textfield.d_2) this.target).b).d);
        return;
      case 12: {
        AutoCompleteTextView field = (AutoCompleteTextView) state;
        com.google.android.material.textfield.n_2 endIcon = (com.google.android.material.textfield.n_2) ((com.google.android.material.textfield.d_2) this.target).b;
        field.removeTextChangedListener(endIcon.d);
        return;
      }
      case 11: {
        // Copies the popup's showing state into the end icon, both through g and into i.
        AutoCompleteTextView field = (AutoCompleteTextView) state;
        boolean popupShowing = field.isPopupShowing();
        com.google.android.material.textfield.n_2 endIcon = (com.google.android.material.textfield.n_2) ((com.google.android.material.textfield.j_2) this.target).b;
        boolean flag = com.google.android.material.textfield.n_2.q;
        endIcon.g(popupShowing);
        ((com.google.android.material.textfield.n_2) ((com.google.android.material.textfield.j_2) this.target).b).i = popupShowing;
        return;
      }
      case 10: {
        EditText field = (EditText) state;
        field.removeTextChangedListener(((com.google.android.material.textfield.g_2) ((com.google.android.material.textfield.d_2) this.target).b).d);
        return;
      }
      case 9: {
        CompletableResult result = (CompletableResult) state;
        // Always completes the result. Checked exceptions go in as they are, and other throwables
        // are wrapped in RuntimeException.
        try {
          result.setResult(((Callable) this.target).call());
        } catch (Exception e) {
          result.setError(e);
        } catch (Throwable th) {
          result.setError(new RuntimeException(th));
        }
        return;
      }
      // Chains the delegate's continuation into the relay. A WrappedException is unwrapped when
      // its cause is an Exception. A null continuation result is reported as a failure.
      case 8: {
        CompletableResult next;
        try {
          next = ((ResultContinuation) ((ListenerRelay) this.target).delegate).continueWith(((AsyncResult) state).getResult());
        } catch (WrappedException wrapped) {
          if (wrapped.getCause() instanceof Exception) {
            ((ListenerRelay) this.target).onFailure((Exception) wrapped.getCause());
          } else {
            ((ListenerRelay) this.target).onFailure(wrapped);
          }
          return;
        } catch (CancellationException e) {
          ((ListenerRelay) this.target).onCanceled();
          return;
        } catch (Exception e) {
          ((ListenerRelay) this.target).onFailure(e);
          return;
        }
        if (next != null) {
          // Listeners run inline on whichever thread completes next.
          DirectExecutor executor = AsyncExecutors.INLINE;
          next.addSuccessListener(executor, (ListenerRelay) this.target);
          next.addFailureListener(executor, (ListenerRelay) this.target);
          next.addCancelListener(executor, (ListenerRelay) this.target);
        } else {
          ((ListenerRelay) this.target).onFailure(new NullPointerException("Continuation returned null"));
        }
        return;
      }
      case 7:
        succeedTask();
        return;
      case 6:
        failTask();
        return;
      // Complete listener runs under the same lock as kinds 6 and 7.
      case 5:
        synchronized (((ListenerRelay) this.target).delegate) {
          Object listener = ((ListenerRelay) this.target).listener;
          if ((CompleteListener) listener != null) {
            ((CompleteListener) listener).onComplete((AsyncResult) this.subject);
          }
        }
        return;
      // Like kind 8, except a CancellationException is not singled out and lands in setError.
      case 4: {
        AsyncResult next;
        try {
          next = (AsyncResult) ((ContinuationListener) this.target).continuation.then((AsyncResult) state);
        } catch (WrappedException wrapped) {
          if (wrapped.getCause() instanceof Exception) {
            ((ContinuationListener) this.target).result.setError((Exception) wrapped.getCause());
          } else {
            ((ContinuationListener) this.target).result.setError(wrapped);
          }
          return;
        } catch (Exception e) {
          ((ContinuationListener) this.target).result.setError(e);
          return;
        }
        if (next == null) {
          ((ContinuationListener) this.target).onFailure(new NullPointerException("Continuation returned null"));
        } else {
          DirectExecutor executor = AsyncExecutors.INLINE;
          next.addSuccessListener(executor, (ContinuationListener) this.target);
          next.addFailureListener(executor, (ContinuationListener) this.target);
          next.addCancelListener(executor, (ContinuationListener) this.target);
        }
        return;
      }
      case 3:
        // A canceled source cancels the result without calling the continuation. The state must be
        // a CompletableResult.
        if (((CompletableResult) (AsyncResult) state).canceled) {
          ((ContinuationListener) this.target).result.trySetCanceled();
        } else {
          Object value;
          try {
            value = ((ContinuationListener) this.target).continuation.then((AsyncResult) state);
          } catch (WrappedException e) {
            if (e.getCause() instanceof Exception) {
              ((ContinuationListener) this.target).result.setError((Exception) e.getCause());
            } else {
              ((ContinuationListener) this.target).result.setError(e);
            }
            return;
          } catch (Exception e) {
            ((ContinuationListener) this.target).result.setError(e);
            return;
          }

          ((ContinuationListener) this.target).result.setResult(value);
        }
        return;
      case 2: {
        EventComponent events = ((AppMeasurementDynamiteService) this.target).a.events;
        AppComponent.requireActive(events);
        SyncManager interceptor = (SyncManager) state;
        events.checkThread();
        events.checkReady();
        // Only one interceptor may be set. Null clears it, and re-setting the same instance is
        // allowed. A different one while one is set fails checkState.
        if (interceptor != null) {
          SyncManager current = events.eventInterceptor;
          if (interceptor != current) {
            Guard.checkState("EventInterceptor already set.", current == null);
          }
        }

        events.eventInterceptor = interceptor;
        return;
      }
      // Components are built and assigned in this order before initialized is set.
      case 1: {
        UploadManager manager = (UploadManager) this.subject;
        Scheduler scheduler = manager.component.scheduler;
        AppComponent.requireInitialized(scheduler);
        scheduler.assertOnThread();
        BannerSegment bannerSegment = new BannerSegment(manager);
        bannerSegment.initialize();
        manager.bannerSegment = bannerSegment;
        AppComponent component = manager.component;
        component.settings.provider = manager.settingsProvider;
        UploadQueue queue = new UploadQueue(manager);
        queue.initialize();
        manager.queue = queue;
        UploadStore store = new UploadStore(manager);
        store.initialize();
        manager.store = store;
        UploadFilter filter = new UploadFilter(manager, 0);
        filter.initialize();
        manager.filter = filter;
        UploadBatcher batcher = new UploadBatcher(manager);
        batcher.initialize();
        manager.batcher = batcher;
        manager.callbacks = new UploadCallbacks(manager);
        // A count mismatch is only logged; startup continues.
        if (manager.initializedCount != manager.expectedCount) {
          AppLogger logger = component.logger;
          AppComponent.requireInitialized(logger);
          Integer initialized = manager.initializedCount;
          Integer expected = manager.expectedCount;
          logger.error.log(initialized, expected, "Not all upload components initialized");
        }

        manager.initialized = true;
        AppComponent app = manager.component;
        Scheduler appScheduler = app.scheduler;
        AppComponent.requireInitialized(appScheduler);
        appScheduler.assertOnThread();
        manager.getDatabase().prepare();
        AppPreferences preferences = app.preferences;
        AppComponent.requireStarted(preferences);
        // Recorded once. A stored 0 means unset.
        if (preferences.firstOpenTime.get() == 0L) {
          // getClass() here only null-checks the clock; the time comes from
          // System.currentTimeMillis.
          app.clock.getClass();
          long now = System.currentTimeMillis();
          preferences.firstOpenTime.set(now);
        }

        manager.onStartup();
        return;
      }
      case 0: {
        UploadManager manager = (UploadManager) this.subject;
        manager.ensureInitialized();
        Runnable runnable = (Runnable) this.target;
        Scheduler scheduler = manager.component.scheduler;
        AppComponent.requireInitialized(scheduler);
        scheduler.assertOnThread();
        // The list is created on first use.
        if (manager.pendingTasks == null) {
          manager.pendingTasks = new ArrayList<>();
        }
        manager.pendingTasks.add(runnable);
        manager.runPendingTasks();
        return;
      }
    }
  }
}
