package com.tortalix.libbase

import android.os.Looper
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libbase.databinding.LayoutToastBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class EventPage : BaseActivity<LayoutToastBinding>() {
    val events = ArrayList<Pair<String?, Any?>>()
    override fun onEvent(tag: String?, content: Any?) {
        events.add(tag to content)
    }
}

@RunWith(RobolectricTestRunner::class)
class AppEventTest {
    // postAppEvent from one page reaches the other open pages' onEvent, not the sender's, and not
    // pages opened afterwards.
    @Test
    fun appEventReachesOtherPages() {
        AppStateUtil.setStateNormal()
        val sender = Robolectric.buildActivity(EventPage::class.java).setup().get()
        val receiver = Robolectric.buildActivity(EventPage::class.java).setup().get()
        sender.postAppEvent("switch_campus", "org-2")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Pair<String?, Any?>>("switch_campus" to "org-2"), receiver.events)
        assertEquals(0, sender.events.size)
        val later = Robolectric.buildActivity(EventPage::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, later.events.size)
    }
}
