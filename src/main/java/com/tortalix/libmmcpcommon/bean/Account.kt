/*
 * Holds one account's login, profile and contact fields plus an optional EmpInfo list; only the
 * avatar and that list may be null.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class Account(
    val accountId: String,
    val loginName: String,
    val userAvatar: String?,
    val userBirthday: String,
    val userEmail: String,
    val userGenderDesc: String,
    val userMobile: String,
    val userName: String,
    val empInfoList: List<EmpInfo>?
)
