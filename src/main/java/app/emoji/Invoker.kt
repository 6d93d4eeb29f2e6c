/*
 * Runs the chain's tasks in turn: each task receives this invoker and calls proceed to start the
 * next.
 */
package app.emoji

import app.callback.CheckCallback
import taskchain.TaskChain
import taskchain.TaskEvent
import tasklistener.TaskListener

/**
 * 执行任务链: 依次取出任务执行, 任务通过后(或在失败对话框中选择继续)调用 proceed 进入下一个, 全部完成时通知 listener
 */
class Invoker(val priority: Int, val isAsync: Boolean) : TaskEvent, CheckCallback {
    lateinit var listener: TaskListener
    lateinit var chain: TaskChain

    fun run() = proceed()

    override fun proceed() {
        // A null or empty task queue ends the chain and notifies listener.
        val next = chain.taskList?.poll()
        if (next == null) listener.onComplete() else next.execute(this)
    }
}
