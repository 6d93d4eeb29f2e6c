package com.tortalix.libmmcpcommon

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libmmcpcommon.bean.LoginBean
import com.tortalix.libmmcpcommon.model.CloudViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper
import stubs.server.StandInServer

/** Waits (up to 30 s) for work on the IO dispatcher to post a value, then lets the main thread run what it set off. */
fun <T> awaitValue(read: () -> T?): T {
    val end = System.currentTimeMillis() + 30_000
    while (System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        read()?.let { ShadowLooper.idleMainLooper(); return it }
        Thread.sleep(20)
    }
    throw AssertionError("no value within 30 s")
}

/** Idles the main looper until [cond] holds (up to 30 s); [what] names it when it doesn't. */
fun await(what: String, cond: () -> Boolean) {
    repeat(1200) {
        ShadowLooper.idleMainLooper()
        if (cond()) return
        Thread.sleep(25)
    }
    throw AssertionError("timed out: $what")
}

/** Each test behind the start page (its state mark set, as SplashActivity does) against a fresh stand-in server. */
class StandInServerRule : ExternalResource() {
    override fun before() {
        AppStateUtil.setStateNormal()
        AppRepository.initBaseUrl(StandInServer.start(0))
    }

    override fun after() = StandInServer.stop()
}

/** Logs in to the stand-in server and keeps the tokens, as the login screen does. */
fun loginToStandIn(mobile: String = "13800000001", password: String = "Passw0rd!"): LoginBean = runBlocking {
    val body = AppRepository.login("""{"mobile":"$mobile","password":"$password","loginType":"1"}""")
    Gson().fromJson(JsonParser.parseString(body).asJsonObject["data"], LoginBean::class.java).also { AppRepository.saveTokenInfo(it) }
}

/** Loads the logged-in user's work info, as the app does after a login. */
fun loadWorkInfo() {
    val cloud = CloudViewModel(AppRepository)
    cloud.getBaseInfo()
    awaitValue { cloud.baseInfoState.successValue }
}
