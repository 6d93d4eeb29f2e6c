package taskchain

import app.safecheck.CheckTask
import java.util.Queue

/**
 * 一串按顺序执行的检查任务, 由 app.emoji.Invoker 逐个执行
 */
class TaskChain {
    var taskList: Queue<out CheckTask>? = null
}
