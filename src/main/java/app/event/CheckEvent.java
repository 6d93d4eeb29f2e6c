package app.event;

import taskchain.TaskResult;

/**
 * The result a safety-check task reports after its check.
 */
public final class CheckEvent extends TaskResult {
}
