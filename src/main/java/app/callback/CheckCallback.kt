package app.callback

/** 检查任务回调: 继续执行下一个任务 */
interface CheckCallback {
    fun proceed()
}
