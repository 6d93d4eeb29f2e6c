package app.event;

import taskchain.TaskResult;

/** The outcome of one check: the task's name and whether it passed. */
public final class CheckEvent implements TaskResult {
    public String name;
    public boolean passed;

    @Override
    public String getCode() {
        return name;
    }

    @Override
    public boolean isCheckPass() {
        return passed;
    }
}
