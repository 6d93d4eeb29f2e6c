package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

/** 日程中展开的一个任务分组(key)与已加载的任务 */
@Keep
data class ChildData(
    val key: TaskListBean,
    val data: ArrayList<TaskItemBean> = arrayListOf()
)
