package com.tortalix.mmcp.home

import android.provider.Settings
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libmmcpcommon.loadWorkInfo
import com.tortalix.libmmcpcommon.loginToStandIn
import com.tortalix.libmmcpcommon.repository.AppRepository
import org.robolectric.RuntimeEnvironment
import stubs.server.StandInServer

/**
 * The stand-in server and a login (App has started Koin with the screens' view models) as 张三 (13800000001, employee 1001) with the work info loaded.
 */
internal fun startHomeSession() {
    // this device's id: the push socket and the server's device binding use it
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
    AppRepository.initBaseUrl(StandInServer.start(0))
    AppStateUtil.setStateNormal()
    // one preferences object serves the whole run: no tab order or log flag saved by another test (nor logging left on)
    SharePreferenceUtil.clear("tabs_sort", "IS_LOG")
    XLog.initLog(false)
    loginToStandIn()
    loadWorkInfo()
}

internal fun endHomeSession() {
    StandInServer.stop()
}
