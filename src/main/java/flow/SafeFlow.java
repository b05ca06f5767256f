/*
 * Holds an upstream flow and a callback; every collect builds a new CollectorContinuation from the
 * downstream collector and that callback, so collections share no collector state.
 */
package flow;

import actions.CollectCallback;

import callbacks.Callback;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * Collects the upstream flow through a {@link CollectorContinuation} built from the downstream
 * collector and {@code context}.
 */
public final class SafeFlow implements Flow {

    public final Callback context;

    public final Flow upstream;

    public SafeFlow(FlowDelegate flow, CollectCallback context) {
        upstream = flow;
        this.context = context;
    }

    @Override
    public final Object collect(final FlowCollector flowCollector, final Continuation continuation) {
        final CollectorContinuation collectorContinuation = new CollectorContinuation(flowCollector, context);
        final Object result = upstream.collect(collectorContinuation, continuation);
        // The upstream result is passed on only when it is the suspension marker; any other result
        // completes the call with Unit.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
