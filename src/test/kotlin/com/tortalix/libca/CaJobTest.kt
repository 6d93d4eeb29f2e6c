package com.tortalix.libca

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import org.robolectric.RuntimeEnvironment
import cn.org.bjca.anysign.android.api.core.AnySignMemcache
import cn.org.bjca.anysign.android.api.core.CommentActivity
import cn.org.bjca.anysign.android.api.core.SignatureActivity
import com.tortalix.libbase.base.exception.CrashActivity
import com.tortalix.libca.provider.BJCABean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J-65: CA through CAManager.getCaProvider() (BJCA provider; the CA SDKs are stand-ins, the certificate SDK behind its licence check). */
@RunWith(RobolectricTestRunner::class)
class CaJobTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    // any of the project's BaseActivity screens hosts the provider (in the app: the web page's or the login screen)
    private val host = Robolectric.buildActivity(CrashActivity::class.java, Intent(app, CrashActivity::class.java).putExtra("args", "")).setup().get()
    private val bean = BJCABean(channelId = "ch-1", bizId = "biz-1", name = "张三", idCard = "110101199001010011",
        fileData = Base64.encodeToString("<doc/>".toByteArray(), Base64.NO_WRAP), contentType = "xml")

    /** Opens the pad screen the provider started, writes a stroke and presses cancel (0) or confirm (1). */
    private fun <A : Activity> write(screen: Class<A>, button: Int) {
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val pad: View = root.getChildAt(0)
        val t = SystemClock.uptimeMillis()
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40f, 30f, 0))
        ((root.getChildAt(1) as ViewGroup).getChildAt(button) as Button).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun certificateAndSigning_J65() {
        CAManager.initContext(app)
        val ca = CAManager.getCaProvider()
        ca.initConfig("ca-app", "http://127.0.0.1/")
        // the SDK's licence check (no BJCAMobile.lic here) refuses all certificate work; its message reaches the caller
        var ok: Boolean? = null
        ca.checkCert("mssp-1") { r, _ -> ok = r }
        assertEquals(false, ok)
        var cert: Pair<Boolean, String>? = null
        ca.getCert("mssp-1", "AC-1") { r, m -> cert = r to m }
        assertEquals(false to "未找到license文件", cert)
        var pin: Pair<Boolean, String>? = null
        ca.challengePin("mssp-1") { r, m -> pin = r to m }
        assertEquals(false to "未找到license文件", pin)

        // patient signature: the signature screen opens, its handwriting and the request come back
        var image: Any? = null
        var request: String? = null
        ca.signPatient(host, bean) { b, r -> image = b; request = r }
        write(SignatureActivity::class.java, 1)
        assertNotNull(image)
        assertTrue(request!!.contains("\"cid\":200"))

        // multi-object: a comment and a signature, then the sign request
        var state: String? = null
        ca.reinit(host, bean) { state = it }
        assertEquals("success", state)
        val results = mutableListOf<String>()
        ca.addSignObj("comment", bean) { results += it }
        write(CommentActivity::class.java, 1)
        ca.addSignObj("signature", bean) { results += it }
        // not ready while the signature is still unwritten
        assertNull(ca.findSignResult())
        write(SignatureActivity::class.java, 1)
        assertEquals(2, results.size)
        assertTrue(results.all { it.length > 100 })
        val signed = ca.findSignResult()!!
        assertTrue(signed.contains("\"cid\":300") && signed.contains("\"cid\":201"))
    }

    @Test
    fun commentScreenWithoutItsCommentCloses() {
        // e.g. restored after the process died: the comment objects are gone
        AnySignMemcache.getInstance().clearAll()
        val intent = Intent(app, CommentActivity::class.java).putExtra("MassIndex", 300)
        assertTrue(Robolectric.buildActivity(CommentActivity::class.java, intent).setup().get().isFinishing)
    }

    @Test
    fun cancelledCommentIsAskedForAgainUnderTheSameNumber() {
        CAManager.initContext(app)
        val ca = CAManager.getCaProvider()
        ca.reinit(host, bean) { }
        val results = mutableListOf<String>()
        ca.addSignObj("comment", bean) { results += it }
        write(CommentActivity::class.java, 0)
        assertEquals(listOf("cancel"), results)
        ca.addSignObj("comment", bean) { results += it }
        write(CommentActivity::class.java, 1)
        assertTrue(ca.findSignResult()!!.contains("\"cid\":300"))
    }
}
