/*
 * Suspension frame for CollectorContinuation.emit; invokeSuspend saves the resumed result, sets
 * label's top bit and re-enters emit with a null value and this frame.
 */
package flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowCollectContinuation extends ContinuationImpl {

    public final CollectorContinuation owner;

    public FlowCollector collector;
    public Object state;
    public Object result;
    public int label;

    public FlowCollectContinuation(CollectorContinuation owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.emit(null, this);
    }
}
