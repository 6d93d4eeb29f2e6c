/*
 * Pairs an Account with a Token as one value, and @Keep protects it from code shrinking.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class LoginBean(
    val account: Account,
    val token: Token
)
