package tasklistener;

import taskchain.TaskEvent;
import taskchain.TaskResult;

/**
 * Follows a task chain: its start, each task's result and its end.
 */
public interface TaskListener {
    void onStart();

    void onComplete();

    void onTaskEvent(TaskEvent event, TaskResult result);
}
