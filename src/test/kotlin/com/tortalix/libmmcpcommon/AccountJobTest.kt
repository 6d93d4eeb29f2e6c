package com.tortalix.libmmcpcommon

import android.content.Intent
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpcommon.model.CloudViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.libmmcpcommon.utils.exitUser
import com.tortalix.mmcp.module.login.activity.LoginActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J-13: log out, token refresh, forced logout, through AppRepository against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountJobTest {
    @get:Rule
    val server = StandInServerRule()

    // J-13: two minutes before the access token runs out, the stored refresh token gets a new one
    @Test
    fun j13_tokenRefreshedBeforeExpiry() {
        // the server's clock is set to 2 min 6 s before the new token's expiry (its lifetime is 2 h)
        SharePreferenceUtil.putSync("SERVICE_TIME_DIFFER", (7200_000L - 120_000L - 6_000L).toString())
        val cloud = CloudViewModel(AppRepository)
        val first = loginToStandIn()
        cloud.getBaseInfo()
        awaitValue { cloud.baseInfoState.successValue }
        val refreshed = awaitValue {
            SharePreferenceUtil.preferences.getString("TOKEN", "")?.takeIf { it.isNotEmpty() && it != first.token.value }
        }
        assertNotEquals(first.token.value, refreshed)
        // the new token serves the next call; it reaches the HTTP client just after its stored copy,
        // and this raw call reports a refused token without any side effect, so it is asked again
        await("a call with the new token") { runBlocking { AppRepository.getBaseInfo(emptyMap<String, Any>()) }.contains("\"code\":0") }
    }

    // J-13: logging out drops the token and keys and opens the login screen on a fresh task
    @Test
    fun j13_logoutClearsTokenAndOpensLogin() {
        loginToStandIn()
        exitUser()
        assertTrue(!SharePreferenceUtil.preferences.contains("TOKEN") || SharePreferenceUtil.preferences.getString("TOKEN", "").isNullOrEmpty())
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    // J-13: the server's 10444 logs the user out to the code-only login with its message; 10401 is a token error
    @Test
    fun j13_forcedLogoutAndTokenErrorCodes() {
        loginToStandIn()
        val forced = HttpConfig.failInterceptorCall!!.invoke(XBaseResponse(message = "账号已在别处登录", code = 10444))
        assertEquals(null, forced)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        @Suppress("UNCHECKED_CAST")
        val params = intent.getSerializableExtra("params") as Map<String, Any?>
        assertEquals(true, params["onlyCodeLogin"])
        assertEquals("账号已在别处登录", params["EXIT_LOGIN_MESSAGE"])
        assertEquals(-10401, HttpConfig.failInterceptorCall!!.invoke(XBaseResponse(code = 10401))!!.code)
    }
}
