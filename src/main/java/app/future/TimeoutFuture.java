/*
 * Bounds a task future with a deadline: attach forwards the future's outcome to a completer and,
 * if still pending, schedules a timeout task that receives the same completer and future.
 */
package app.future;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import async.TaskFuture;
import concurrent.FutureResolver;
import concurrent.FutureListener;
import executors.ExecutorHolder;

public final class TimeoutFuture implements FutureResolver {

    public final TaskFuture future;
    public final ScheduledExecutorService scheduler;
    public final long timeoutMillis;

    public TimeoutFuture(TaskFuture tf, ScheduledExecutorService ses, long timeoutMillis) {
        this.future = tf;
        this.scheduler = ses;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public final Object attach(FutureListener completer) {
        FutureResults.propagate(future, completer);
        // An already-finished future needs no timer, so nothing is scheduled.
        if (!future.isDone()) {
            ScheduledFuture<?> timeoutTask = scheduler.schedule(
                    new TimeoutCallable(completer, future, timeoutMillis),
                    timeoutMillis,
                    TimeUnit.MILLISECONDS);
            // The scheduled timeout is handed to a runnable that fires on the direct executor once
            // the future completes.
            future.addListener(new SwitchRunnable(0, timeoutTask), ExecutorHolder.direct());
        }
        return "TimeoutFuture[" + future + "]";
    }
}
