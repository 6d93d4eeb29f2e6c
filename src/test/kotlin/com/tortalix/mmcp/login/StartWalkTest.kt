package com.tortalix.mmcp.login

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.tabs.TabLayout
import com.tortalix.libmmcpcommon.ScreenProbe
import com.tortalix.libmmcpcommon.ScreenProbe.tap
import com.tortalix.libmmcpcommon.await
import com.tortalix.mmcp.R
import com.tortalix.mmcp.app.App
import com.tortalix.mmcp.module.home.fragment.AddressListFragment
import com.tortalix.mmcp.module.home.fragment.MyFragment
import com.tortalix.mmcp.module.login.activity.LoginActivity
import java.time.Duration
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
import org.robolectric.shadows.ShadowDialog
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
    fun setUp() = startBehindTheSafetyCheck()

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

    /** The screen [from] opened, started as the system would. */
    private fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
    }

    /** The notices [screen] opens (the home's notices, the update): each looked at, then closed by its own control. */
    private fun closeNotices(screen: Activity, name: String) {
        for (n in 0 until 6) {
            // the server's answers come on other threads: up to three seconds of them, and of the main looper
            var dialog: Dialog? = null
            for (wait in 0 until 120) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                dialog = shownDialogs(screen).lastOrNull()
                if (dialog != null) break
                Thread.sleep(25)
            }
            if (dialog == null) break
            val root = dialog.window!!.decorView
            look(root, "$name-dialog-$n")
            tap(root.findViewById<View>(R.id.close)?.takeIf { v -> v.isShown } ?: root.findViewById<View>(R.id.cancel)!!)
        }
    }

    /** The dialog that [touch] opens. */
    private fun dialogOf(touch: () -> Unit): Dialog {
        val before = ShadowDialog.getShownDialogs().toSet()
        touch()
        return ShadowDialog.getShownDialogs().filter { it.isShowing && it !in before }.distinct().single()
    }

    /** The dialogs [screen] shows (the login, left behind, may still show its own). */
    private fun shownDialogs(screen: Activity) = ShadowDialog.getShownDialogs().filter { it.isShowing && it.context.activity() === screen }

    private fun Context.activity(): Activity? = this as? Activity ?: (this as? ContextWrapper)?.baseContext?.activity()

    @Test
    fun walkFromTheStart() {
        // the splash stops at the safety check under Robolectric (README); its jumpLogin opens the login
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        await("login config") { login.vBinding.hospitalTv.text.isNotEmpty() }
        look(login.window.decorView, "login")
        tap(login.vBinding.codeLoginTv)
        look(login.window.decorView, "login-code")
        tap(login.vBinding.pwdLoginTv)
        tap(login.vBinding.registerTv)
        look(next(login).window.decorView, "register")
        tap(login.vBinding.phoneTv)
        login.vBinding.phoneTv.setText("13800000002")
        tap(login.vBinding.pwdTv)
        login.vBinding.pwdTv.setText("Nurse#2024")
        tap(login.vBinding.submitTv)
        val main = (RuntimeEnvironment.getApplication() as App).mainActivity.name
        await("main screen") { shadowOf(login).peekNextStartedActivity()?.component?.className == main }
        val home = next(login) as FragmentActivity
        val tabs = home.findViewById<TabLayout>(R.id.tab_layout)!!
        await("tabs") { tabs.tabCount > 0 }
        // the notices the main screen opens: each looked at, then closed by its own control
        closeNotices(home, "main")
        for (i in 0 until tabs.tabCount) {
            tap(tabs.getTabAt(i)!!.view)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // the device's WebView reports the embedded pages as loaded, which takes their loading cover away
            webViews(home.window.decorView).forEach { shadowOf(it).webViewClient.onPageFinished(it, it.url) }
            look(home.window.decorView, "tab-$i")
        }
        home.findViewById<View>(R.id.tab_more)?.takeIf { it.isShown }?.let {
            look(dialogOf { tap(it) }.window!!.decorView, "tab-more")
        }
        // the speech button, the microphone allowed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        home.findViewById<View>(R.id.main_speech)?.takeIf { it.isShown }?.let {
            dialogOf { tap(it) }.let { speech -> look(speech.window!!.decorView, "speech"); speech.dismiss() }
        }
        // a touch further: the home tab's campus switch, a hospital's contacts, the first row of "me"
        tap(tabs.getTabAt(0)!!.view)
        closeNotices(home, "home")
        dialogOf { tap(home.findViewById(R.id.switch_tv)!!) }.let { look(it.window!!.decorView, "campus"); it.dismiss() }
        tap(tabs.getTabAt(3)!!.view)
        val contacts = home.supportFragmentManager.fragments.filterIsInstance<AddressListFragment>().single()
        tap(contacts.vBinding.list.getChildAt(0))
        look(next(home).window.decorView, "contacts-hospital")
        tap(tabs.getTabAt(4)!!.view)
        tap(home.supportFragmentManager.fragments.filterIsInstance<MyFragment>().single().vBinding.listMine.getChildAt(0))
        look(next(home).window.decorView, "me-first-row")
        assertEquals(emptyList<String>(), faults)
    }
}
