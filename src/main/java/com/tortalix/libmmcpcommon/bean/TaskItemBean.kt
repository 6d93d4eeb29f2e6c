/*
 * Holds one task record as an immutable data class: task, plan, organization, memo and reminder
 * fields kept as strings, an optional PatientBean and an expired flag.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class TaskItemBean(
    val creatorName: String?,
    val checkFormId: String,
    val checkFormName: String,
    val createdAt: String,
    val createdBy: String,
    val deptName: String,
    val groupOrgId: String,
    val planCreator: String,
    val planDate: String,
    val planName: String,
    val processRate: String,
    val regionOrgId: String,
    val targetOrgName: String,
    val taskBizId: String,
    val taskData: String,
    val taskDetailUrl: String?,
    val taskId: String,
    val taskOrgId: String,
    val taskResponsibleEmpId: String,
    val taskStartAt: String,
    val taskSummary: String,
    val taskTitle: String,
    val wardName: String,
    val patient: PatientBean?,
    val memoAt: String,
    val memoContent: String,
    val memoId: String,
    val memoSummary: String,
    val memoType: String,
    val memoTypeId: String,
    val modifiedAt: String,
    val remindData: String,
    val expired: Boolean
)
