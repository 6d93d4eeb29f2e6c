/*
 * Describes one login option: its icons, name, value, sort key and nested account logins.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class LoginMethod(
    val bigIcon: String?,
    val loginName: String?,
    val loginValue: String?,
    val smallIcon: String?,
    val sort: String?,
    val accountLogins: List<AccountLogin>?
)
