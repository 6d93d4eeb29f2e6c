package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

/**
 * 任务-实体
 */
@Keep
data class TaskItemListBean(

    val index: Int,
    val list: List<TaskItemBean>,
    val size: Int,
    val total: Int
)
