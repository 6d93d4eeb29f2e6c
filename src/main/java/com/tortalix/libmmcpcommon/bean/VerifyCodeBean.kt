/*
 * Carries one verification code record; all four fields are required, non-null values.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class VerifyCodeBean(
    val createdAt: String,
    val id: String,
    val retryInterval: Int,
    val verifyCodeTel: String
)
