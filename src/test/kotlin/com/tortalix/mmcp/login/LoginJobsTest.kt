package com.tortalix.mmcp.login

import com.tortalix.libmmcpcommon.await
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libmmcpcommon.loginToStandIn
import com.tortalix.libmmcpcommon.model.LanguageViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.mmcp.ddauth.DDAuthActivity
import com.tortalix.mmcp.module.login.activity.CAEmployeeNoActivity
import com.tortalix.mmcp.module.login.activity.CAWebActivity
import com.tortalix.mmcp.module.login.activity.LoginActivity
import com.tortalix.mmcp.module.login.activity.ModifyPhoneActivity
import com.tortalix.mmcp.module.login.activity.ModifyPwdActivity
import com.tortalix.mmcp.module.login.activity.PhoneActivity
import com.tortalix.mmcp.module.login.activity.SplashActivity
import com.tortalix.mmcp.module.home.activity.GestureVerifyActivity
import com.tortalix.mmcp.module.home.activity.FaceDetectOrRegisterActivity
import com.tortalix.mmcp.module.home.activity.FacePhotoViewActivity
import android.widget.TextView
import com.tortalix.mmcp.util.CertificationHelper
import com.tortalix.mmcp.R
import com.tortalix.mmcp.app.App
import android.view.MotionEvent
import com.tortalix.mmcp.module.login.activity.VerifyCodeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInServer
import java.net.URL
import java.time.Duration

/** The stand-in server, the agreement accepted and the login's server set: the state the splash leaves behind its safety check. */
internal fun startBehindTheSafetyCheck() {
    AppStateUtil.setStateNormal()
    val server = StandInServer.start(0)
    SharePreferenceUtil.putSync("IS_AGREE", true)
    SharePreferenceUtil.putSync("BASEURL", server)
    AppRepository.initBaseUrl(server)
}

/**
 * Login jobs against the stand-in server. The start stops at the safety check under Robolectric (unsigned
 * build, see README), so these begin behind it, at the screens SplashActivity's jumpLogin would open.
 */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    @Before
    fun setUp() = startBehindTheSafetyCheck()

    @After
    fun tearDown() = StandInServer.stop()

    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    private fun next(a: Activity) = shadowOf(a).peekNextStartedActivity()?.component?.className

    private val main get() = (RuntimeEnvironment.getApplication() as App).mainActivity.name

    private fun login(): LoginActivity = start(LoginActivity::class.java).also { a ->
        await("login config") { a.vBinding.hospitalTv.text.isNotEmpty() }
    }

    private fun loggedIn() = loginToStandIn("13800000002", "Nurse#2024")

    // J-03: account + password opens the main screen; a wrong password shows the server's message instead.
    @Test
    fun j03_passwordLogin_wrongPasswordFirst() {
        val a = login()
        a.vBinding.phoneTv.setText("13800000002")
        a.vBinding.pwdTv.setText("wrong-pass")
        a.vBinding.submitTv.performClick()
        await("error shown") { a.vBinding.loginError.text.isNotEmpty() }
        assertEquals(null, next(a))
        a.vBinding.pwdTv.setText("Nurse#2024")
        a.vBinding.submitTv.performClick()
        await("main screen") { next(a) == main }
        assertEquals("Nurse#2024", SharePreferenceUtil.preferences.getString("13800000002", "")) // remembered
    }

    // J-03: an account still on its initial password (server code 10445), logged in by employee number, is sent to change it;
    // the change logs out.
    @Test
    fun j03_initialPasswordForcesChange() {
        val a = login()
        a.vBinding.phoneTv.setText("3001")
        a.vBinding.pwdTv.setText("123456")
        a.vBinding.submitTv.performClick()
        await("change password") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); next(a) == ModifyPwdActivity::class.java.name }
        val m = start(ModifyPwdActivity::class.java, shadowOf(a).nextStartedActivity)
        m.vBinding.pwdEv.setText("Newpass#2025")
        m.vBinding.rPwdEv.setText("Newpass#2025")
        m.vBinding.submitTv.performClick()
        await("logged out") { next(m) == LoginActivity::class.java.name }
    }

    // J-04: phone + SMS code: the code button fetches a code, which logs in.
    @Test
    fun j04_codeLogin() {
        val a = login()
        a.vBinding.codeLoginTv.performClick()
        a.vBinding.phoneTv.setText("13800000002")
        a.vBinding.codeTv.performClick()
        await("code sent") { a.vBinding.codeTv.tag == true }
        a.vBinding.pwdTv.setText(StandInServer.lastSmsCode("13800000002"))
        a.vBinding.submitTv.performClick()
        await("main screen") { next(a) == main }
    }

    // J-05: an account with two employee numbers is asked which one; the chosen one logs in.
    @Test
    fun j05_pickEmployeeNumber() {
        val a = login()
        a.vBinding.phoneTv.setText("13800000001")
        a.vBinding.pwdTv.setText("Passw0rd!")
        a.vBinding.submitTv.performClick()
        val listId = com.tortalix.libcommon.R.id.listView
        await("choice dialog") { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(listId) != null } }
        val d = ShadowDialog.getShownDialogs().last { it.findViewById<View>(listId) != null }
        val list = d.findViewById<ListView>(listId)!!
        list.adapter.getView(1, null, list).performClick()
        d.findViewById<View>(com.tortalix.libcommon.R.id.btn_confirm)!!.performClick()
        await("main screen") { next(a) == main }
        assertEquals("8001", AppRepository.workInfo?.data?.employee?.empNo)
    }

    // J-08: self-register: phone -> 6-digit code -> main screen.
    @Test
    fun j08_register() {
        val p = start(PhoneActivity::class.java)
        p.vBinding.phone.setText("13900000009")
        p.vBinding.checkPrivacy.isChecked = true
        p.vBinding.submitTv.performClick()
        await("code page") { next(p) == VerifyCodeActivity::class.java.name }
        val v = start(VerifyCodeActivity::class.java, shadowOf(p).nextStartedActivity)
        v.vBinding.vcEt1.setText(StandInServer.lastSmsCode("13900000009"))
        await("main screen") { next(v) == main }
    }

    // J-09: CA login: employee no. (1001, whose account also has 8001) -> the CA page (authorised by opening it) -> polled
    // result -> main screen as that employee.
    @Test
    fun j09_caLogin() {
        val e = start(CAEmployeeNoActivity::class.java)
        e.vBinding.phoneTv.setText("1001")
        e.vBinding.submitTv.performClick()
        await("CA page") { next(e) == CAWebActivity::class.java.name }
        val intent = shadowOf(e).nextStartedActivity
        val w = start(CAWebActivity::class.java, intent)
        val url = JsonParser.parseString(intent.getStringExtra("args")).asJsonObject["oauthWindowURL"].asString
        URL(url).readText()
        await("main screen") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); next(w) == main }
        assertEquals("1001", AppRepository.workInfo?.data?.employee?.empNo)
    }

    // J-11: DingTalk answers DDAuthActivity with an auth code; LoginActivity logs in with it.
    @Test
    fun j11_dingTalkLogin() {
        val dd = start(DDAuthActivity::class.java, Intent(RuntimeEnvironment.getApplication(), DDAuthActivity::class.java).putExtra("authCode", "dd-lisi"))
        val forward = shadowOf(dd).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, forward.component!!.className)
        val c = Robolectric.buildActivity(LoginActivity::class.java).setup()
        c.newIntent(forward)
        await("main screen") { next(c.get()) == main }
    }

    // J-01: a first start asks for the privacy agreement; agreeing stores IS_AGREE (the start then waits for the safety check).
    // Behind the check, with a refresh token the server no longer accepts and no cached work info, the start opens login.
    @Test
    fun j01_startAsksPrivacyAgreement() {
        SharePreferenceUtil.clear("IS_AGREE")
        AppRepository.clearToken()
        SharePreferenceUtil.putSync("REFRESH_TOKEN", "refresh-token-no-longer-valid")
        val splash = start(SplashActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals(splash.getString(R.string.privacy_3), shadowOf(dialog).title.toString())
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        await("IS_AGREE") { SharePreferenceUtil.preferences.getString("IS_AGREE", "") == "true" }
        ViewModelProvider(splash)[LanguageViewModel::class.java].checkAndUpdate() // what the passed check runs
        await("login screen") { next(splash) == LoginActivity::class.java.name }
    }

    // J-14: the face unlock's "指纹登录" hands over to the fingerprint prompt; with a gesture set, the unlock at start opens the
    // gesture screen; a wrong pattern is refused, the right one opens main.
    @Test
    fun j14_gestureUnlock_wrongPatternFirst() {
        SharePreferenceUtil.putSync("GESTURE_INDEX", "[0,1,2]")
        SharePreferenceUtil.putSync("IS_FINGER", "true")
        val splash = start(SplashActivity::class.java)
        start(FaceDetectOrRegisterActivity::class.java).vBinding.switchLogin.performClick()
        val ways = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(cn.ixsatro.bottomdialog.R.id.list_view)!!.apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        (0 until ways.childCount).map(ways::getChildAt).first { it.findViewById<TextView>(cn.ixsatro.bottomdialog.R.id.item_text)?.text == "指纹登录" }.performClick()
        await("fingerprint prompt") { splash.supportFragmentManager.findFragmentByTag("androidx.biometric.BiometricFragment") != null }
        CertificationHelper(splash, splash).gestureAuthenticate()
        val g = start(GestureVerifyActivity::class.java, generateSequence { shadowOf(splash).nextStartedActivity }.first { it.component?.className == GestureVerifyActivity::class.java.name })
        val lock = g.vBinding.patternLockView.apply { layout(0, 0, 300, 300) }
        fun draw(vararg cells: Int, held: Duration = Duration.ZERO) = cells.forEachIndexed { i, c ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == cells.lastIndex) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (c % 3 + 0.5f) * 100, (c / 3 + 0.5f) * 100, 0))
            if (i == 0) shadowOf(Looper.getMainLooper()).idleFor(held)
        }
        draw(0, 3, 6)
        assertEquals(false, g.isFinishing)
        // drawn again at once: the wrong pattern's clear falls due mid-drag and must not wipe it
        draw(0, 1, 2, held = Duration.ofSeconds(1))
        await("main screen") { next(splash) == main }
    }

    // J-12: change the bound phone: the current number is verified by code; the new-number step logs out.
    @Test
    fun j12_changePhone() {
        loggedIn()
        val m = start(ModifyPhoneActivity::class.java)
        assertEquals("13800000002", m.vBinding.phoneTv.text.toString())
        m.vBinding.codeTv.performClick()
        await("code sent") { m.vBinding.codeTv.tag == true }
        m.vBinding.codeEv.setText(StandInServer.lastSmsCode("13800000002"))
        m.vBinding.submitTv.performClick()
        await("next step") { next(m) == ModifyPwdActivity::class.java.name }
        val n = start(ModifyPhoneActivity::class.java, Intent(m, ModifyPhoneActivity::class.java).putExtra("args", 1))
        n.vBinding.phoneTv.setText("13900000011")
        n.vBinding.submitTv.performClick()
        await("logged out") { next(n) == LoginActivity::class.java.name }
    }

    // J-30: with no face registered the photo view says so and opens the register screen, whose capture finds no face here.
    @Test
    fun j30_facePhotoAndRegister() {
        loggedIn()
        val p = start(FacePhotoViewActivity::class.java)
        await("no photo") { p.vBinding.tvError.visibility == View.VISIBLE }
        p.vBinding.btnModifyFace.performClick()
        val intent = shadowOf(p).nextStartedActivity
        assertEquals(FaceDetectOrRegisterActivity::class.java.name, intent.component!!.className)
        val face = Robolectric.buildActivity(FaceDetectOrRegisterActivity::class.java, intent).setup()
        val f = face.get()
        assertEquals(View.VISIBLE, f.vBinding.btnCapture.visibility)
        f.vBinding.btnCapture.performClick()
        val message = f.window.decorView.findViewById<TextView>(com.tortalix.libbase.R.id.loadMessage)
        await("no face") { message?.text?.startsWith("未检测到人脸") == true }
        face.pause().stop().destroy() // its camera stops retrying, so no frame of it reaches the next test
    }

    // J-30: the face check in its bind mode opens the face screen to register, as the photo view's button does.
    @Test
    fun j30_faceCheckInBindModeOpensRegister() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FRONT, true)
        val splash = start(SplashActivity::class.java)
        CertificationHelper(splash, splash).faceAuthenticate(CertificationHelper.FaceAuthMode.BIND)
        val face = generateSequence { shadowOf(splash).nextStartedActivity }.first { it.component?.className == FaceDetectOrRegisterActivity::class.java.name }
        assertEquals(true, face.getBooleanExtra("args", false))
    }

    // J-14: leaving the face unlock after a face that did not match logs out, as leaving it before any try does.
    @Test
    fun j14_faceUnlockLeftAfterMismatch() {
        loggedIn()
        val face = Robolectric.buildActivity(FaceDetectOrRegisterActivity::class.java).setup()
        face.get().retryLogin() // what a face that does not match runs
        face.pause().stop().destroy()
        assertEquals(LoginActivity::class.java.name, next(face.get()))
    }

    // J-11: the CA shield: the server gives the user's msspId and an auth code, but the CA SDK's licence check (no
    // licence file) refuses the certificate; the login screen shows its message and stays.
    @Test
    fun j11_caShieldLogin() {
        val a = login()
        a.vBinding.phoneTv.setText("13800000003")
        a.vBinding.caSubmitTv.performClick()
        await("refusal shown") { a.vBinding.loginError.text.toString() == "未找到license文件" }
        assertEquals(null, next(a))
    }
}
