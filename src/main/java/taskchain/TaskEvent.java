package taskchain;

/**
 * The source of a task event: the chain runner that executed the task.
 */
public interface TaskEvent {
}
