package com.tortalix.mmcp.login

import androidx.fragment.app.FragmentActivity
import com.tortalix.mmcp.R
import com.tortalix.libmmcpcommon.ScreenProbe.tap
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.google.android.material.tabs.TabLayout
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libmmcpcommon.ScreenProbe
import com.tortalix.libmmcpcommon.await
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.mmcp.app.App
import com.tortalix.mmcp.module.login.activity.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubs.server.StandInServer

/**
 * The way in by touch on a phone of 360 by 740 dp, from the screen the start opens behind its safety check (the
 * login) through the login to the main screen's tabs: each screen's controls and texts have a size, lie on the
 * screen and are not covered, and each touch reaches its control. Pictures go to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class StartWalkTest {
    @Before
    fun setUp() {
        AppStateUtil.setStateNormal()
        val server = StandInServer.start(0)
        SharePreferenceUtil.putSync("IS_AGREE", true)
        SharePreferenceUtil.putSync("BASEURL", server)
        AppRepository.initBaseUrl(server)
    }

    @After
    fun tearDown() = StandInServer.stop()

    private val faults = mutableListOf<String>()

    private fun look(root: View, name: String) {
        ShadowLooper.idleMainLooper()
        ScreenProbe.save(root, name)
        println("== $name\n" + ScreenProbe.dump(root))
        faults += ScreenProbe.faults(root).map { "$name: $it" }
    }

    private fun webViews(v: View): List<WebView> = if (v is WebView) listOf(v) else
        (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webViews(g.getChildAt(it)) } } ?: emptyList()

    private fun shownDialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    @Test
    fun walkFromTheStart() {
        // the splash stops at the safety check under Robolectric (README); its jumpLogin opens the login
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        await("login config") { login.vBinding.hospitalTv.text.isNotEmpty() }
        look(login.window.decorView, "login")
        tap(login.vBinding.codeLoginTv)
        look(login.window.decorView, "login-code")
        tap(login.vBinding.pwdLoginTv)
        tap(login.vBinding.phoneTv)
        login.vBinding.phoneTv.setText("13800000002")
        tap(login.vBinding.pwdTv)
        login.vBinding.pwdTv.setText("Nurse#2024")
        tap(login.vBinding.submitTv)
        val main = (RuntimeEnvironment.getApplication() as App).mainActivity.name
        await("main screen") { shadowOf(login).peekNextStartedActivity()?.component?.className == main }
        @Suppress("UNCHECKED_CAST") val cls = Class.forName(main) as Class<FragmentActivity>
        val home = Robolectric.buildActivity(cls,
            shadowOf(login).nextStartedActivity).setup().get()
        val tabs = home.findViewById<TabLayout>(R.id.tab_layout)!!
        await("tabs") { tabs.tabCount > 0 }
        // the notices the main screen opens: each looked at, then closed by its own control
        repeat(3) {
            val dialog = shownDialogs().lastOrNull() ?: return@repeat
            val root = dialog.window!!.decorView
            look(root, "main-dialog-$it")
            tap(root.findViewById<View>(R.id.close)?.takeIf { v -> v.isShown } ?: root.findViewById<View>(R.id.cancel)!!)
            ShadowLooper.idleMainLooper()
        }
        for (i in 0 until tabs.tabCount) {
            tap(tabs.getTabAt(i)!!.view)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // the device's WebView reports the embedded pages as loaded, which takes their loading cover away
            webViews(home.window.decorView).forEach { shadowOf(it).webViewClient.onPageFinished(it, it.url) }
            look(home.window.decorView, "tab-$i")
        }
        home.findViewById<View>(R.id.tab_more)?.takeIf { it.isShown }?.let {
            tap(it)
            look(shownDialogs().last().window!!.decorView, "tab-more")
        }
        assertEquals(emptyList<String>(), faults)
    }
}
