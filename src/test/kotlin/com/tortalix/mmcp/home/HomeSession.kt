package com.tortalix.mmcp.home

import android.provider.Settings
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libmmcpcommon.awaitValue
import com.tortalix.libmmcpcommon.bean.LoginBean
import com.tortalix.libmmcpcommon.model.CloudViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import kotlinx.coroutines.runBlocking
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
    // one preferences object serves the whole run: no tab order saved by another test
    SharePreferenceUtil.clear("tabs_sort")
    runBlocking {
        val body = AppRepository.login("""{"mobile":"13800000001","password":"Passw0rd!","loginType":"1"}""")
        AppRepository.saveTokenInfo(Gson().fromJson(JsonParser.parseString(body).asJsonObject["data"], LoginBean::class.java))
    }
    loadWorkInfo()
}

internal fun loadWorkInfo() {
    val cloud = CloudViewModel(AppRepository)
    cloud.getBaseInfo()
    awaitValue { cloud.baseInfoState.successValue }
}

internal fun endHomeSession() {
    StandInServer.stop()
}
