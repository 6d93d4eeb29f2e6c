package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

/** 登录页开关：记住密码、验证码登录、找回密码、注册、云端授权、工号/手机号登录 */
@Keep
data class ConfigChild(
    val rememberPass: Boolean?,
    val verifyCode: Boolean?,
    val resetPass: Boolean = true,
    val yunRegister: Boolean?,
    val yunAiAuth: Boolean?,
    val empNoLogin: Boolean?,
    val mobileLogin: Boolean?,
    val invitation: Boolean? = null,
    val enabledGesture: Boolean? = null,
    val enabledBiometric: Boolean? = null,
    val enableFingerprint: Boolean? = null
)
