/*
 * Presents any TaskFuture through a concrete class whose Future and listener methods all forward
 * to one delegate held in a final field. Subclasses such as TransformFuture override cancel and
 * the get methods to add steps before falling back to these forwarding versions, and report
 * failures through the mutable listener field.
 */
package app.future;

import app.completer.FutureListener;
import app.dispatch.SwitchResolver;
import app.listenable.TaskFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DelegatingFuture implements TaskFuture {
  public final TaskFuture delegate;

  public FutureListener listener;

  public DelegatingFuture() {
    // The no-argument form builds its delegate from a resolver that is handed this instance.
    SwitchResolver resolver = new SwitchResolver(1, this);
    this.delegate = com.herewhite.sdk.q.a(resolver);
  }

  public static DelegatingFuture wrap(TaskFuture taskFuture) {
    // An existing DelegatingFuture is returned as is, so wrapping never stacks two forwarding
    // layers.
    if (taskFuture instanceof DelegatingFuture) {
      return (DelegatingFuture) taskFuture;
    }
    return new DelegatingFuture(taskFuture);
  }

  @Override // app.listenable.TaskFuture
  public final void addListener(Runnable runnable, Executor executor) {
    this.delegate.addListener(runnable, executor);
  }

  public boolean cancel(boolean mayInterruptIfRunning) {
    return this.delegate.cancel(mayInterruptIfRunning);
  }

  public final boolean isCancelled() {
    return this.delegate.isCancelled();
  }

  public final boolean isDone() {
    return this.delegate.isDone();
  }

  public Object get(long timeout, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
    return this.delegate.get(timeout, timeUnit);
  }

  public Object get() throws InterruptedException, ExecutionException {
    return this.delegate.get();
  }

  public DelegatingFuture(TaskFuture taskFuture) {
    // Throws NullPointerException on a null argument before the field is set.
    taskFuture.getClass();
    this.delegate = taskFuture;
  }
}
