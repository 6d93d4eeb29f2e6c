package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

/** 通讯录一层：下级组织在前，人员在后 */
@Keep
data class AppAddressBean(
    val organizations: List<Organization>?,
    val employees: List<Employee>?
)
