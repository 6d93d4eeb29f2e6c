/*
 * Receives the outcome of a future: a throwable on failure or the result object on success.
 */
package app.future;

public interface FutureCallback {
  void onFailure(Throwable throwable);

  void onSuccess(Object obj);
}
