/*
 * Parks a collector until its slot is signalled. The volatile _state holds either the empty marker
 * Symbols.NONE or a CancellableCall wrapping the collector's continuation. awaitSuspend installs
 * that call by compare-and-set, or resumes it with Unit at once when the slot already holds
 * something else. It then settles the call's decision word: with no resume yet it returns
 * COROUTINE_SUSPENDED, otherwise Unit, rethrowing a stored failure or an inactive job's
 * cancellation.
 */
package flow;

import coroutines.CancellableCall;
import coroutines.Continuations;
import coroutines.CoroutineJob;
import coroutines.FailedResult;
import coroutines.JobBase;
import coroutines.NoOpHandle;
import coroutines.ParentHandle;
import coroutines.PendingState;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import slots.FlowSlot;

import symbols.Symbol;
import symbols.Symbols;

import tasks.JobKey;

// Slot of a collector; while the collector waits, its state holds the pending continuation.
public final class SuspendCoordinator extends FlowSlot {

    /**
     * Gives atomic compare-and-set on _state for installing the waiting call.
     */
    public static final AtomicReferenceFieldUpdater stateUpdater =
            AtomicReferenceFieldUpdater.newUpdater(SuspendCoordinator.class, Object.class, "_state");

    private volatile Object _state;

    public final Object awaitSuspend(SuspendCollectContinuation continuation) {
        try {
            CancellableCall cancellable = new CancellableCall(Continuations.intercepted(continuation));

            // When the call already left the pending state while attaching to the parent job, the
            // parent handle is disposed and swapped for the no-op handle.
            ParentHandle handle = cancellable.attachToParent();
            if (handle != null && !(CancellableCall.stateUpdater.get(cancellable) instanceof PendingState)) {
                handle.dispose();
                CancellableCall.parentHandleUpdater.set(cancellable, NoOpHandle.INSTANCE);
            }
            Symbol nothing = Symbols.NONE;

            // Store the continuation unless the slot no longer holds the empty marker
            boolean stored;
            // Retries only while the CAS fails yet the state still reads as the marker; any other
            // value ends the loop without storing.
            while (true) {
                if (stateUpdater.compareAndSet(this, nothing, cancellable)) {
                    stored = true;
                    break;
                }
                if (stateUpdater.get(this) != nothing) {
                    stored = false;
                    break;
                }
            }

            Unit unit = Unit.INSTANCE;
            // Nothing to wait for: resuming now makes the decision loop below find the call
            // already resumed, so this method returns without suspending.
            if (!stored) {
                cancellable.resume(unit);
            }

            boolean shouldRelease = cancellable.isReusable();

            // Move the decision from undecided to suspended; 2 means it was already resumed
            boolean casSuspended;
            while (true) {
                AtomicIntegerFieldUpdater decisionUpdater = CancellableCall.decisionUpdater;
                int state = decisionUpdater.get(cancellable);
                // The decision sits in the top three bits and the low 29 bits are kept. Adding
                // 536870912, which is 1 << 29, writes decision 1 (suspended); e.g. word 5 becomes
                // 536870917.
                int decision = state >> 29;
                if (decision != 0) {
                    if (decision != 2) {
                        // Any nonzero decision other than 2 means this call was already marked
                        // suspended.
                        throw new IllegalStateException("Already suspended".toString());
                    }
                    casSuspended = false;
                    break;
                }
                if (decisionUpdater.compareAndSet(cancellable, state, (0x1fffffff & state) + 536870912)) {
                    casSuspended = true;
                    break;
                }
            }

            Object result;
            if (casSuspended) {
                if (CancellableCall.parentHandleUpdater.get(cancellable) == null) {
                    cancellable.attachToParent();
                }
                if (shouldRelease) {
                    cancellable.releaseReusable();
                }
                result = CoroutineSingletons.COROUTINE_SUSPENDED;
            } else {
                if (shouldRelease) {
                    cancellable.releaseReusable();
                }
                // Already resumed: a stored failure is rethrown; in resume modes 1 and 2 an
                // inactive job's cancellation exception is reported to the call and thrown.
                final Object state = CancellableCall.stateUpdater.get(cancellable);
                if (state instanceof FailedResult) {
                    throw ((FailedResult) state).cause;
                }
                int mode = cancellable.resumeMode;
                if (mode == 1 || mode == 2) {
                    final CoroutineJob job = (CoroutineJob) cancellable.context.get(JobKey.INSTANCE);
                    if (job != null && !job.isActive()) {
                        final CancellationException cancellationException = ((JobBase) job).getCancellationException();
                        cancellable.cancelCompletedResult(state, cancellationException);
                        throw cancellationException;
                    }
                }
                result = cancellable.successfulResult(state);
            }

            // Any value carried by the resume reaches the caller as Unit.
            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return result;
            }
            return unit;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable leaves as is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
