/*
 * When called, fails the given listener with a TimeoutException whose message names the watched
 * future and the timeout in milliseconds, and returns whatever setException returns; it never
 * reads the future's own state.
 */
package app.future;

import app.completer.FutureListener;
import app.listenable.TaskFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

public final class TimeoutCallable implements Callable {
  public final FutureListener setter;

  public final TaskFuture future;

  public final long timeoutMillis;

  public TimeoutCallable(FutureListener futureListener, TaskFuture taskFuture, long timeoutMillis) {
    this.setter = futureListener;
    this.future = taskFuture;
    this.timeoutMillis = timeoutMillis;
  }

  @Override // java.util.concurrent.Callable
  public final Object call() {
    TimeoutException timeoutException = new TimeoutException("Future[" + this.future + "] is not done within " + this.timeoutMillis + " ms.");
    return this.setter.setException(timeoutException);
  }
}
