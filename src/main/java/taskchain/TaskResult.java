package taskchain;

/**
 * One task's outcome: code names the task, isCheckPass tells whether its check passed.
 */
public class TaskResult {
    public String code;
    public boolean isCheckPass;
}
