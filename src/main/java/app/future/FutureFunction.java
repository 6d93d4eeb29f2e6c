/*
 * Turns a completed input value into the next TaskFuture in a chain, as TransformFuture applies
 * it.
 */
package app.future;

import app.listenable.TaskFuture;

public interface FutureFunction {
  TaskFuture apply(Object obj);
}
