/*
 * Groups a list of AppMessage entries with integer index, size and total fields.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class AppMessageList(
    val index: Int,
    val list: List<AppMessage>,
    val size: Int,
    val total: Int
)
