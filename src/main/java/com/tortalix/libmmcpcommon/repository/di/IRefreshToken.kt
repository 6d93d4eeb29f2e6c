package com.tortalix.libmmcpcommon.repository.di

import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpcommon.bean.LoginBean

interface IRefreshToken{
    /**
     * The callback defaults to null, so callers can refresh without handling the result.
     */
    fun refreshToken(callBack:((XResult<LoginBean>)->Unit)?=null)

    /** True once the refresh token itself has expired, so only a new login helps. */
    fun isRefreshExpireOut(): Boolean
}
