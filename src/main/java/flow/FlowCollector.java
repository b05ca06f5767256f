/*
 * Receiving end of a flow: emit gets one value and a continuation.
 */
package flow;

import kotlin.coroutines.Continuation;

/**
 * Resembles FlowCollector.emit method.
 */
public interface FlowCollector {

    Object emit(final Object value, final Continuation continuation);
}
