package com.tortalix.libbase

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.tortalix.libbase.base.BaseFragment
import com.tortalix.libbase.base.exception.CrashActivity
import com.tortalix.libbase.databinding.ActivityCrashBinding
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libbase.base.view.ToastManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class CrashFragment : BaseFragment<ActivityCrashBinding>()

@RunWith(RobolectricTestRunner::class)
class LoadingOverlayTest {
    private fun page(): CrashActivity {
        AppStateUtil.setStateNormal()
        return Robolectric.buildActivity(CrashActivity::class.java).setup().get()
    }

    // layout_toast: root FrameLayout > card > loadMessage
    private fun overlay(page: CrashActivity) = page.window.decorView.findViewById<View>(R.id.loadMessage)!!.parent.parent as View

    // A toast through ToastManager shows the FAIL icon on the page's overlay and goes away after its time.
    @Test
    fun toastShowsIconAndAutoDismisses() {
        val page = page()
        with(ToastManager) { page.showToast("提交失败") }
        val root = overlay(page)
        assertEquals(View.VISIBLE, root.visibility)
        assertEquals(View.VISIBLE, page.window.decorView.findViewById<View>(R.id.icon)!!.visibility)
        assertEquals(View.GONE, page.window.decorView.findViewById<View>(R.id.process)!!.visibility)
        assertEquals("提交失败", page.window.decorView.findViewById<TextView>(R.id.loadMessage)!!.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals(View.GONE, root.visibility)
    }

    // Loading is counted: two shows need two dismisses; back closes a cancellable loader instead of the page.
    @Test
    fun loadingIsCountedAndBackCancelsIt() {
        val page = page()
        page.autoLoading(isLoading = true)
        page.autoLoading(isLoading = true)
        page.disMissLoadingView()
        assertTrue(page.isShow())
        page.onBackPressedDispatcher.onBackPressed()
        assertFalse(page.isShow())
        assertFalse(page.isFinishing)
    }

    // A fragment's loader sits in the fragment's own container; the activity's back closes it.
    @Test
    fun fragmentLoaderIsCancelledByActivityBack() {
        val page = page()
        val fragment = CrashFragment()
        page.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.autoLoading(isLoading = true)
        assertTrue(fragment.isShow())
        assertTrue((fragment.requireView() as android.view.ViewGroup).findViewById<View>(R.id.loadMessage) != null)
        assertFalse(page.isShow())
        page.onBackPressedDispatcher.onBackPressed()
        assertFalse(fragment.isShow())
        assertFalse(page.isFinishing)
    }
}
