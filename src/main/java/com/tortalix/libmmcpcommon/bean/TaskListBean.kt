/*
 * Describes one task category, with memo category fields alongside, as a Serializable record. Its
 * getters give the task fields generic names and decide whether the category counts as a memo.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 任务分类-实体
 */
@Keep
data class TaskListBean(

    val count: Int = -1,
    val memoTypeId: String?,
    val memoTypeName: String,

    var taskCount: Int,
    val taskTypeId: Long?,
    val taskTypeName: String,

    /**
     * 任务分类图标
     */
    val taskTypeIcon: String,

    /**
     * 备忘录分类图标
     */
    val memoIcon: String,

    //数据初始化字段
    var page: Int,
    var state: Int,
) : Serializable {

    /**
     * 是否是备忘录,id既是任务也是备忘录一个集合
     */
    fun isMemorandumBean(): Boolean {
        // Looks up the text form of taskTypeId in memorandumIdS; a null taskTypeId is looked up as
        // an empty string.
        return memorandumIdS.contains(id)
    }

    val countNum: Int
        get() = taskCount

    val icon: String
        get() = taskTypeIcon

    /**
     * For example, a taskTypeId of 12 gives "12".
     */
    val id: String
        get() = this.taskTypeId?.toString() ?: ""

    val title: String
        get() = taskTypeName

}
