package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

/** CA 扫码/授权登录：授权页地址与事务号 */
@Keep
data class CA2Bean(
    val oauthWindowURL: String?,
    val transctionId: String?
)
