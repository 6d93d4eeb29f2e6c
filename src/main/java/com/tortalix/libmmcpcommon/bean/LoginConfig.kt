/*
 * Carries the login settings as an immutable data object, nesting sub-configs and login methods;
 * getCaMobileLogin derives the CA login switch from two fields.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep
import com.tortalix.libbase.base.util.nullTOEmpty

@Keep
data class LoginConfig(
    val loginConfig: ConfigChild?,
    val configQywx: ConfigQywx?,
    val allowRegister: Boolean?,
    val allowQywxLogin: Boolean?,
    val allowSmsLogin: Boolean?,
    val encryptRequest: Boolean,
    val logoUrl: String?,
    val title: String?,
    val strongPassword: Boolean?,
    val workBenchLogoUrl: String?,
    val dingLogin: Boolean?,
    val dingAppId: String?,
    val dingCallbackURL: String?,
    val dingSecret: String?,
    val caAppId: String?,
    val caDomain: String?,
    val caLoginEnable: Boolean?,
    val loginMethodList: List<LoginMethod>?,
    val i18nEnabled: Boolean? = null
) {
    /**
     * True only when both caAppId and caDomain are non-empty after nullTOEmpty; if either is
     * empty, the result is false.
     */
    fun getCaMobileLogin() = (caAppId.nullTOEmpty().isNotEmpty() && caDomain.nullTOEmpty().isNotEmpty())
}
