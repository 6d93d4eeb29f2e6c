package tasklistener

import taskchain.TaskEvent
import taskchain.TaskResult

/** 任务链的开始、每个任务的结果和全部完成 */
interface TaskListener {
    fun onStart()
    fun onComplete()
    fun onTaskEvent(event: TaskEvent?, result: TaskResult?)
}
