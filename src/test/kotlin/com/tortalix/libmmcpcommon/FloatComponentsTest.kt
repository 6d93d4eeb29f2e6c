package com.tortalix.libmmcpcommon

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import com.tortalix.libmmcpcommon.components.FloatComponents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl

/** J-66: the floating windows (FloatComponents over floatwindow.FloatWindow). */
@RunWith(RobolectricTestRunner::class)
class FloatComponentsTest {
    class PageActivity : Activity()
    class HomeActivity : Activity()

    /** The floating windows over the activity (its own decor view left aside). */
    private fun windows(activity: Activity): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.filter { it.javaClass == FrameLayout::class.java }

    // J-66: the home bubble floats over a page; a tap goes back to the main screen on top of the task
    @Test
    fun homeBubbleLeadsBackToMainScreen() {
        val page = Robolectric.buildActivity(PageActivity::class.java).setup().get()
        val floats = FloatComponents()
        floats.initHomeView(page, HomeActivity::class.java)
        floats.initHomeView(page, HomeActivity::class.java)
        val bubble = windows(page).single()

        bubble.performClick()

        val intent = shadowOf(page).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, intent.component?.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        floats.recycle()
        assertTrue(windows(page).isEmpty())
    }

    // J-66: the speech ball starts folded; the first tap unfolds it, only a tap on the unfolded ball acts
    @Test
    fun speechBallUnfoldsBeforeActing() {
        val page = Robolectric.buildActivity(PageActivity::class.java).setup().get()
        var clicks = 0
        FloatComponents().initSpeechView(page) { clicks++ }
        ShadowLooper.idleMainLooper()
        val ball = windows(page).single() as FrameLayout

        ball.performClick()
        assertEquals(0, clicks)
        ball.performClick()
        assertEquals(1, clicks)
    }
}
