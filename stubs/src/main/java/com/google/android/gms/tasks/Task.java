// Stand-in for Play services' Task (play-services-tasks, not served here): an already finished task whose
// listeners run on the given executor (the main thread when none is given).
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public class Task<T> {
  private final T result;
  private final Exception exception;

  private Task(T result, Exception exception) { this.result = result; this.exception = exception; }

  public static <T> Task<T> forResult(T result) { return new Task<>(result, null); }

  public static <T> Task<T> forException(Exception e) { return new Task<>(null, e); }

  public Task<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
    if (exception == null) executor.execute(() -> listener.onSuccess(result));
    return this;
  }

  public Task<T> addOnFailureListener(OnFailureListener listener) {
    if (exception != null) TaskExecutors.MAIN_THREAD.execute(() -> listener.onFailure(exception));
    return this;
  }
}
