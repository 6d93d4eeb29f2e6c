/*
 * Immutable holder of an app key, a user id and a password.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class EaseMob(
    val appKey: String,
    val imUId: String,
    val password: String
)
