package com.tortalix.mmcp.home

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import com.github.ihsg.patternlocker.PatternLockerView
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.mmcp.R
import com.tortalix.mmcp.module.home.activity.GestureSettingActivity
import com.tortalix.mmcp.module.home.activity.H5ConfigActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Home screens that nothing opens in the built app yet: started from their own intents. */
@RunWith(RobolectricTestRunner::class)
class HomeStandaloneScreensTest {
    // As SplashActivity does on a normal start; screens of a restored process send the user back.
    @Before
    fun normalStart() {
        AppStateUtil.setStateNormal()
        // SharePreferenceUtil keeps one preferences object for the whole run.
        SharePreferenceUtil.clear("GESTURE_INDEX", "W_FLOW", "W_SEQ")
    }

    private fun settingScreen() = Robolectric.buildActivity(
        GestureSettingActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), GestureSettingActivity::class.java).putExtra("args", true)
    ).setup()

    /** Draws the cells (0..8, row by row) on a 300 x 300 pattern view. */
    private fun PatternLockerView.draw(vararg cells: Int) {
        layout(0, 0, 300, 300)
        cells.forEachIndexed { i, c ->
            val x = 50f + c % 3 * 100
            val y = 50f + c / 3 * 100
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                cells.size - 1 -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
    }

    // J-29: a pattern of 4+ points drawn twice the same is saved as GESTURE_INDEX and the screen closes.
    @Test
    fun j29_gestureDrawnTwiceIsSaved() {
        val controller = settingScreen()
        val activity = controller.get()
        val lock = activity.findViewById<PatternLockerView>(R.id.pattern_lock_view)!!
        lock.draw(0, 1, 2)
        assertNull(activity.lastIndex)
        lock.draw(0, 1, 2, 5)
        lock.draw(0, 1, 2, 5)
        assertEquals("[0,1,2,5]", SharePreferenceUtil.preferences.getString("GESTURE_INDEX", null))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(activity.isFinishing)
    }

    // J-29: two different patterns save nothing.
    @Test
    fun j29_gestureMismatchSavesNothing() {
        val activity = settingScreen().get()
        val lock = activity.findViewById<PatternLockerView>(R.id.pattern_lock_view)!!
        lock.draw(0, 1, 2, 5)
        lock.draw(6, 7, 8, 5)
        assertFalse(SharePreferenceUtil.isHasKey("GESTURE_INDEX"))
        assertEquals("[0,1,2,5]", activity.lastIndex)
    }

    // J-36: H5 debug page saves W_FLOW / W_SEQ and clears them.
    @Test
    fun j36_h5ConfigSavesAndClears() {
        val activity = Robolectric.buildActivity(H5ConfigActivity::class.java).setup().get()
        activity.findViewById<android.widget.EditText>(R.id.flow_tv)!!.setText("flow-1")
        activity.findViewById<android.widget.EditText>(R.id.seq_tv)!!.setText("seq-1")
        activity.findViewById<android.view.View>(R.id.config_tv)!!.performClick()
        assertEquals("flow-1", SharePreferenceUtil.preferences.getString("W_FLOW", null))
        assertEquals("seq-1", SharePreferenceUtil.preferences.getString("W_SEQ", null))
        activity.findViewById<android.view.View>(R.id.clear_tv)!!.performClick()
        assertFalse(SharePreferenceUtil.isHasKey("W_FLOW") || SharePreferenceUtil.isHasKey("W_SEQ"))
    }
}
