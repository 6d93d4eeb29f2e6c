package app.emoji;

import app.callback.CheckCallback;
import app.safecheck.BaseSafeCheckTask;
import taskchain.TaskChain;
import taskchain.TaskEvent;
import tasklistener.TaskListener;

/**
 * Runs a TaskChain: each task gets this runner as its callback and calls proceed() when the chain
 * may go on; the listener hears each result and the end of the chain.
 */
public final class Invoker implements CheckCallback, TaskEvent {
    public final int kind;
    public final boolean flag;
    public TaskListener listener;
    public TaskChain chain;

    public Invoker(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }

    public void run() {
        proceed();
    }

    @Override
    public void proceed() {
        BaseSafeCheckTask task = chain.taskList.poll();
        if (task == null) {
            listener.onComplete();
        } else {
            task.execute(this);
        }
    }
}
