package taskchain;

import app.safecheck.BaseSafeCheckTask;

import java.util.ArrayDeque;

/**
 * The tasks to run, in order; the Invoker takes them from the head one by one.
 */
public class TaskChain {
    public ArrayDeque<BaseSafeCheckTask> taskList = new ArrayDeque<>();
}
