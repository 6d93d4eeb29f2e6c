package taskchain

/** 一个检查任务的结果: code 为任务名 */
interface TaskResult {
    val code: String?
    val isCheckPass: Boolean
}
