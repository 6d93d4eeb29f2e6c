/*
 * Chains an asynchronous step onto an input future: run, which expects the input to be finished,
 * takes its value, applies the function to get a second future and attaches a continuation to it.
 * cancel and run share state through a one-slot queue, into which cancel puts its interrupt flag
 * for run to take if it finds itself cancelled. A one-shot latch released at the end of run lets
 * the get methods wait until chainedFuture has been assigned. Failures in run go to the listener's
 * setException when a listener is set.
 */
package app.future;

import app.completer.FutureListener;
import app.executor.ExecutorHolder;
import app.listenable.TaskFuture;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class TransformFuture extends DelegatingFuture implements Runnable {
  public FutureFunction function;

  public TaskFuture inputFuture;

  public volatile TaskFuture chainedFuture;
  /**
   * Holds the mayInterruptIfRunning flag of a successful cancel, for run to forward to the chained
   * future.
   */
  public final LinkedBlockingQueue cancelQueue = new LinkedBlockingQueue(1);
  public final CountDownLatch doneLatch = new CountDownLatch(1);

  public TransformFuture(FutureFunction fn, TaskFuture taskFuture) {
    this.function = fn;
    taskFuture.getClass();
    this.inputFuture = taskFuture;
  }

  /**
   * Retries take after each interruption, remembering it, and restores the thread's interrupt
   * status before returning or rethrowing.
   */
  public static Object takeUninterruptibly(LinkedBlockingQueue queue) {
    Object take;
    boolean interrupted = false;
    while (true) {
      try {
        take = queue.take();
        break;
      } catch (InterruptedException unused) {
        interrupted = true;
      } catch (Throwable throwable) {
        if (interrupted) {
          Thread.currentThread().interrupt();
        }
        throw throwable;
      }
    }
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
    return take;
  }

  @Override // app.future.DelegatingFuture
  public final boolean cancel(boolean mayInterruptIfRunning) {
    // Nothing is recorded or propagated unless the delegate itself accepted the cancellation.
    if (!super.cancel(mayInterruptIfRunning)) {
      return false;
    }
    LinkedBlockingQueue linkedBlockingQueue = this.cancelQueue;
    Boolean valueOf = Boolean.valueOf(mayInterruptIfRunning);
    boolean interrupted = false;
    while (true) {
      try {
        linkedBlockingQueue.put(valueOf);
        break;
      } catch (InterruptedException unused) {
        interrupted = true;
      } catch (Throwable throwable) {
        if (interrupted) {
          Thread.currentThread().interrupt();
        }
        throw throwable;
      }
    }
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
    // Cancellation is passed on to the input and chained futures while they are still referenced;
    // run clears the input reference when it finishes.
    TaskFuture taskFuture = this.inputFuture;
    if (taskFuture != null) {
      taskFuture.cancel(mayInterruptIfRunning);
    }
    TaskFuture taskFuture2 = this.chainedFuture;
    if (taskFuture2 != null) {
      taskFuture2.cancel(mayInterruptIfRunning);
    }
    return true;
  }

  @Override // app.future.DelegatingFuture, java.util.concurrent.Future
  public final Object get() throws InterruptedException, ExecutionException {
    // Waits in order for the input, then for run to finish, then for the chained future,
    // rethrowing their failures, before reading the result from the delegate.
    if (!super.isDone()) {
      TaskFuture taskFuture = this.inputFuture;
      if (taskFuture != null) {
        taskFuture.get();
      }
      this.doneLatch.await();
      TaskFuture taskFuture2 = this.chainedFuture;
      if (taskFuture2 != null) {
        taskFuture2.get();
      }
    }
    return super.get();
  }

  @Override // java.lang.Runnable
  public final void run() {
    try {
      Object input;
      try {
        // A cancelled input cancels this future without interruption; a failed input sends its
        // cause to the listener.
        input = FutureResults.getDone(this.inputFuture);
      } catch (CancellationException unused) {
        cancel(false);
        return;
      } catch (ExecutionException e) {
        Throwable cause = e.getCause();
        FutureListener futureListener = this.listener;
        if (futureListener != null) {
          futureListener.setException(cause);
        }
        return;
      }
      TaskFuture taskFuture = this.function.apply(input);
      this.chainedFuture = taskFuture;
      // cancel succeeds on the delegate before it puts its flag, so this take waits at most until
      // that put and then cancels the new future with the same flag.
      if (super.isCancelled()) {
        taskFuture.cancel(((Boolean) takeUninterruptibly(this.cancelQueue)).booleanValue());
        // Clearing the field keeps later cancel and get calls from touching the already cancelled
        // future.
        this.chainedFuture = null;
      } else {
        taskFuture.addListener(new Continuation2(1, this, taskFuture, false), ExecutorHolder.directExecutor());
      }
    } catch (UndeclaredThrowableException e) {
      Throwable cause2 = e.getCause();
      FutureListener futureListener2 = this.listener;
      if (futureListener2 != null) {
        futureListener2.setException(cause2);
      }
    } catch (Exception e) {
      FutureListener futureListener3 = this.listener;
      if (futureListener3 != null) {
        futureListener3.setException(e);
      }
    } catch (Error e) {
      FutureListener futureListener4 = this.listener;
      if (futureListener4 != null) {
        futureListener4.setException(e);
      }
    } finally {
      // Dropping the references and counting down here lets waiting get calls continue even when
      // run failed or returned early.
      this.function = null;
      this.inputFuture = null;
      this.doneLatch.countDown();
    }
  }

  @Override // app.future.DelegatingFuture, java.util.concurrent.Future
  public final Object get(long timeout, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
    // All three waits share one budget: 100 ms becomes 100,000,000 ns, and if the input takes 30
    // ms the latch gets the remaining 70,000,000 ns.
    if (!super.isDone()) {
      TimeUnit timeUnit2 = TimeUnit.NANOSECONDS;
      if (timeUnit != timeUnit2) {
        timeout = timeUnit2.convert(timeout, timeUnit);
        timeUnit = timeUnit2;
      }
      TaskFuture taskFuture = this.inputFuture;
      long nanoTime = System.nanoTime();
      if (taskFuture != null) {
        taskFuture.get(timeout, timeUnit);
        // Math.max keeps a clock reading that goes backwards from adding time to the budget.
        timeout -= Math.max(0L, System.nanoTime() - nanoTime);
      }
      long nanoTime2 = System.nanoTime();
      // A latch timeout means run has not finished in time.
      if (!this.doneLatch.await(timeout, timeUnit)) {
        throw new TimeoutException();
      }
      timeout -= Math.max(0L, System.nanoTime() - nanoTime2);
      TaskFuture taskFuture2 = this.chainedFuture;
      if (taskFuture2 != null) {
        taskFuture2.get(timeout, timeUnit);
      }
    }
    return super.get(timeout, timeUnit);
  }
}
