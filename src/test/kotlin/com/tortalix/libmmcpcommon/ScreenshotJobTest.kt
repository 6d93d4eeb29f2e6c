package com.tortalix.libmmcpcommon

import android.app.AlertDialog
import android.os.Looper
import android.widget.TextView
import com.tortalix.libbase.base.helper.ScreenShotHelper
import com.tortalix.libcommon.R
import com.tortalix.libmmcpcommon.app.ScreenShotHandleHelper
import com.tortalix.libmmcpcommon.model.CloudViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.mmcp.module.home.activity.VersionInfoActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInServer

/** J-43: the screenshot notice, the upload of the screenshot and the alarm. */
@RunWith(RobolectricTestRunner::class)
class ScreenshotJobTest {
    @get:Rule
    val server = StandInServerRule()

    // J-43: a screenshot on a resumed screen shows the notice and uploads the picture (then removed from the device);
    // the alarm, sent once the location is fixed, reaches the server even with a collection before the fix
    @Test
    fun j43_screenshotShowsNoticeAndUploads() {
        loginToStandIn()
        val cloud = CloudViewModel(AppRepository)
        cloud.getBaseInfo()
        awaitValue { cloud.baseInfoState.successValue }
        assertFalse(ScreenShotHelper.isForbidScreen())

        val page = Robolectric.buildActivity(VersionInfoActivity::class.java).setup().get()
        val helper = ScreenShotHandleHelper()
        helper.setTopActivity(page)
        val shot = File(page.cacheDir, "shot.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        helper.screenShot(shot)
        // one main-thread task at a time until the upload's answer (which asks for the location) removed the picture
        val main = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 30_000
        while (shot.exists() && System.currentTimeMillis() < end) if (main.isIdle) Thread.sleep(20) else main.runOneTask()
        assertFalse(shot.exists())
        System.gc()

        val dialog = awaitValue { ShadowDialog.getLatestDialog() as AlertDialog? }
        val msg = dialog.findViewById<TextView>(R.id.msg)!!
        assertEquals(page.getString(R.string.screenshot_notice_msg), msg.text.toString())
        awaitValue { StandInServer.events("screenshot").singleOrNull() }
    }

    // J-43: two screenshots in a row, the second before the location of the first is fixed: both alarms reach the server
    @Test
    fun j43_twoScreenshotsBeforeTheFixSendTwoAlarms() {
        loginToStandIn()
        val helper = ScreenShotHandleHelper()
        helper.setTopActivity(Robolectric.buildActivity(VersionInfoActivity::class.java).setup().get())
        helper.uploadScreenShot("shot-1")
        helper.uploadScreenShot("shot-2")
        awaitValue { StandInServer.events("screenshot").takeIf { it.size == 2 } }
    }
}
