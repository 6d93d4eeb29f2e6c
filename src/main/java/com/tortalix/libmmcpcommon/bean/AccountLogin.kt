/*
 * Pairs a login name with a login value, either of which may be null.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class AccountLogin(
    val loginName: String?,
    val loginValue: String?
)
