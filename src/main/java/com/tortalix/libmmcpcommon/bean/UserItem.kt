/*
 * Holds one menu entry with its permission flag; children nest entries into a tree, and every
 * field defaults, so partial data still builds.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class UserItem(
    val actionList: List<Any> = listOf(),
    val appId: String="",
    val appMenuIcon: String="",
    val appMenuId: String="",
    val appMenuName: String="",
    val appMenuNo: String="",
    val appMenuParentId: String="",
    val appMenuPath: String="",
    val children: List<UserItem> = listOf(),
    val permission: Boolean = false
)
