package com.tortalix.mmcp.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortalix.libmmcpcommon.awaitValue
import com.tortalix.mmcp.R
import com.tortalix.mmcp.module.home.activity.AddressActivity
import com.tortalix.mmcp.module.home.activity.LoginConfirmActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInServer

/** Home jobs on screens of their own, after a login against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    @Before
    fun setUp() = startHomeSession()

    @After
    fun tearDown() = endHomeSession()

    // J-22: a scanned PC-login QR is confirmed on LoginConfirmActivity; the server sees this account and the screen closes.
    @Test
    fun j22_pcLoginConfirmedFromQr() {
        val qr = StandInServer.newLoginQrCode()
        val app = RuntimeEnvironment.getApplication()
        val a = Robolectric.buildActivity(LoginConfirmActivity::class.java, Intent(app, LoginConfirmActivity::class.java).putExtra("args", qr)).setup().get()
        a.vBinding.submitTv.performClick()
        // The takeIf turns an empty account into null, so an empty confirmation does not end the
        // wait.
        awaitValue { StandInServer.qrLoginConfirmedBy(qr)?.takeIf { it.isNotEmpty() } }
        // takeIf gives null while isFinishing is false, so only a finishing screen ends the wait.
        awaitValue { a.isFinishing.takeIf { it } }
    }

    private fun rows(a: AddressActivity): List<View> {
        val list = a.findViewById<ListView>(R.id.list)!!
        // The list fills only after setup, so this waits for at least one row; an empty list keeps
        // it waiting.
        awaitValue { list.adapter?.takeIf { it.count > 0 } }
        // getView with no recycled view inflates a fresh row for each position, so rows that are
        // not laid out on screen are included too.
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
    }

    private fun View.text() = findViewById<TextView>(R.id.text)!!.text.toString()

    /**
     * Depth-first walk: the view itself, then every descendant; a view that is not a ViewGroup
     * yields only itself.
     */
    private fun View.all(): Sequence<View> = sequenceOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).all() } } ?: emptySequence())

    private fun open(intent: Intent?): AddressActivity =
        Robolectric.buildActivity(AddressActivity::class.java, intent!!).setup().get()

    // J-26: contacts: the hospitals, a drill into departments to the staff, the call choice, then a search by name.
    @Test
    fun j26_contactsDrillCallAndSearch() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var a = open(Intent(RuntimeEnvironment.getApplication(), AddressActivity::class.java).putExtra("args", true))
        for (dept in listOf("示例第一医院", "内科", "心内科")) {
            // A tap does not change this screen; it starts the next level, so the next loop step
            // opens the started intent: hospital, then department, then sub-department.
            rows(a).first { it.text().startsWith(dept) }.performClick()
            a = open(app.nextStartedActivity)
        }
        val zhang = rows(a).first { it.text().contains("张三") }
        zhang.findViewById<View>(R.id.call)!!.performClick()
        // a mobile and a desk number: the choice dialog lists both; picking one dials it
        val list = ShadowDialog.getLatestDialog().window!!.decorView.all().filterIsInstance<RecyclerView>().first()
        // The dialog's RecyclerView has no children until it is measured and laid out; a 1000 x
        // 1000 box holds both rows.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        assertEquals(2, list.childCount)
        // The second row is the desk number, dialled as the tel: URI checked next.
        list.getChildAt(1).performClick()
        assertEquals("tel:021-60000001", app.nextStartedActivity.data.toString())

        // Opened without the args extra, unlike the drill above.
        val search = open(Intent(RuntimeEnvironment.getApplication(), AddressActivity::class.java))
        val edit = search.findViewById<TextView>(R.id.search_edit)!!
        edit.text = "张三"
        // IME_ACTION_SEARCH runs the screen's editor-action handling as the keyboard's search key
        // would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(rows(search).all { it.text().contains("张三") })
    }
}
