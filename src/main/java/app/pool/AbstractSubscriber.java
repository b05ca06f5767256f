/*
 * Abstract base combining core.BaseWorker with api.CallFrame, passing fixed constructor arguments.
 */
package app.pool;

public abstract class AbstractSubscriber extends core.BaseWorker implements api.CallFrame {

    protected AbstractSubscriber() {
        super(null, false);
    }

}
