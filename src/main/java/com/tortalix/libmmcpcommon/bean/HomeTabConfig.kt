/*
 * Immutable value holding a home tab's title, visibility flag and URL.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class HomeTabConfig(
    val homeTabTitle: String,
    val isShowHomeTab: Boolean,
    val homeTabUrl: String
)
