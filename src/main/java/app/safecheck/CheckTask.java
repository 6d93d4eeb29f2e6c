/*
 * Single-method contract for one step of a check chain that reports to the given callback.
 */
package app.safecheck;

import app.callback.CheckCallback;

public interface CheckTask {
    void execute(CheckCallback callback);
}
