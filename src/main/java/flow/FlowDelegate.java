package flow;

import kotlin.coroutines.Continuation;

/**
 * Wraps a [source] flow function.
 * Delegates invocations of [Flow.collect] to it.
 */
public final class FlowDelegate implements Flow {

    public final Flow source;

    public FlowDelegate(Flow source) {
        this.source = source;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        // Forwards straight to source, adding no checks or context handling.
        return source.collect(flowCollector, continuation);
    }
}
