/*
 * All-nullable employee profile snapshot with change status, its description, rejection reason,
 * rejectReaded and status time; every field defaults to null.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class EmpProfileDetailBean(
    val empPhoto: String? = null,
    val empName: String? = null,
    val empTypeDesc: String? = null,
    val empIntro: String? = null,
    val empProfile: String? = null,
    val changeStatus: Int? = null,
    val changeStatusDesc: String? = null,
    val rejectReason: String? = null,
    val rejectReaded: Int? = null,
    val statusTime: String? = null

)
