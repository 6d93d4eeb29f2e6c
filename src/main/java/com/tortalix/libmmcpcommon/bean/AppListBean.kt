package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

/**
 * 使用 Keep 注解后，即使代码未引用该类，也会保留该类，从而避免被混淆或移除。
 */
@Keep
data class AppListBean(
    var appGroups: List<AppGroup>,
    val permissions: Permissions,
    val userHomeMenus: List<UserItem>
)
