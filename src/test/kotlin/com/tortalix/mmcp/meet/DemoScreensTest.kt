/*
 * Opens the picture and speech demo activities in Robolectric and drives them by clicks. The texts
 * helper collects every TextView leaf of a view tree so that buttons and titles can be found by
 * their text.
 */
package com.tortalix.mmcp.meet

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.mmcp.module.picture.PictureActivity
import com.tortalix.mmcp.module.speech.SpeechActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DemoScreensTest {
    /**
     * Walks the tree depth-first; a ViewGroup itself is never returned, only its descendants that
     * are TextViews.
     */
    private fun View.texts(): List<TextView> =
        if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else listOfNotNull(this as? TextView)

    // J-67: the picture demo pages through its pictures and filters by a tag picked in its bottom dialog.
    @Test
    fun j67_pictureDemoPagesAndPicksATag() {
        AppStateUtil.setStateNormal() // as the launcher leaves it
        val activity = Robolectric.buildActivity(PictureActivity::class.java).setup().get()
        val binding = activity.vBinding
        // The counter starts on the first of four pictures.
        assertEquals("1/4", binding.pageNum.text.toString())
        // measure(0, 0) passes unspecified specs, and the wide layout makes enough items exist for
        // index 2.
        binding.recycle.measure(0, 0)
        binding.recycle.layout(0, 0, 2000, 400)
        // Clicking the third item moves the counter to 3/4.
        binding.recycle.getChildAt(2).performClick()
        assertEquals("3/4", binding.pageNum.text.toString())

        // single checks that the bar's right view holds exactly one TextView, the tag title.
        val title = binding.customBar.rightView.texts().single()
        assertEquals("全部", title.text.toString())
        title.performClick()
        // The dialog opens through posted work, so the looper is run before the dialog is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val decor = dialog.window!!.decorView
        // Walks the dialog's decor view level by level and stops when a level has no children
        // (ifEmpty gives null); the first RecyclerView found is the tag list.
        val list = generateSequence(listOf(decor)) { level -> level.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map(v::getChildAt) else emptyList() }.ifEmpty { null } }
            .flatten().filterIsInstance<RecyclerView>().first()
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        // The third tag is picked, and the title changes only after "确定" is clicked.
        list.getChildAt(2).performClick()
        decor.texts().first { it.text == "确定" }.performClick()
        assertEquals("医技影像", title.text.toString())
    }

    // J-67: the speech demo: init, start, end; the session's recognised text (none without an engine) replaces the field.
    @Test
    fun j67_speechDemoStartsAndEndsASession() {
        AppStateUtil.setStateNormal() // as the launcher leaves it
        val controller = Robolectric.buildActivity(SpeechActivity::class.java).setup()
        val binding = controller.get().vBinding
        // Pre-filled text, so the assertion proves the field was replaced and not left alone.
        binding.content.setText("上次的文字")
        binding.init.performClick()
        binding.speechStart.performClick()
        binding.speechEnd.performClick()
        // Runs the posted end-of-session work before reading the field.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("", binding.content.text.toString())
        controller.destroy() // tears down through SpeechHelper, whose DUI engine never started
    }
}
