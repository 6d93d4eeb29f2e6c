package app.callback;

/**
 * What a safety-check task reports to: the chain runner (Invoker) that started it.
 */
public interface CheckCallback {
    /** Runs the next task of the chain, or ends the chain when none is left. */
    void proceed();
}
