/*
 * Suspension frame for CollectableFlow.collect, holding its collector, slot, pending value, job
 * and flow between resumptions. invokeSuspend saves the result, sets label's top bit and re-enters
 * collect with a null collector and this frame, the frame that SuspendCoordinator.awaitSuspend
 * receives.
 */
package flow;

import coroutines.CoroutineJob;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendCollectContinuation extends ContinuationImpl {

    public final CollectableFlow owner;

    public FlowCollector collector;
    public Object result;
    public int label;
    public SuspendCoordinator slot;
    public Object value;
    public CoroutineJob handle;
    public CollectableFlow flow;

    public SuspendCollectContinuation(CollectableFlow owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.collect(null, this);
    }
}
