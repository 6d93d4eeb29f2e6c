package taskchain

/** 任务链事件的来源(执行中的任务链) */
interface TaskEvent
