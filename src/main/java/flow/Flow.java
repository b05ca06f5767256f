/*
 * Single-method flow type; collect may return the coroutine suspension marker.
 */
package flow;

import kotlin.coroutines.Continuation;

/**
 * Resembles Flow.collect method.
 */
public interface Flow {

    Object collect(final FlowCollector flowCollector, final Continuation continuation);
}
