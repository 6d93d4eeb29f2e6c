package com.tortalix.libmmcpcommon

import android.app.AlertDialog
import android.widget.TextView
import com.tortalix.libbase.base.helper.ScreenShotHelper
import com.tortalix.libcommon.R
import com.tortalix.libmmcpcommon.app.ScreenShotHandleHelper
import com.tortalix.libmmcpcommon.model.CloudViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInServer

/** J-43: the screenshot notice, the upload of the screenshot and the alarm. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestCommonApp::class)
class ScreenshotJobTest {
    @Before
    fun server() {
        AppRepository.initBaseUrl(StandInServer.start(0))
    }

    @After
    fun stop() = StandInServer.stop()

    // J-43: a screenshot on a page shows the notice and uploads the picture (then removed from the device)
    @Test
    fun j43_screenshotShowsNoticeAndUploads() {
        runBlocking {
            AppRepository.saveTokenInfo(
                com.google.gson.Gson().fromJson(
                    com.google.gson.JsonParser.parseString(
                        AppRepository.login("""{"mobile":"13800000001","password":"Passw0rd!","loginType":"1"}""")
                    ).asJsonObject["data"], com.tortalix.libmmcpcommon.bean.LoginBean::class.java
                )
            )
        }
        val cloud = CloudViewModel(AppRepository)
        cloud.getBaseInfo()
        awaitValue { cloud.baseInfoState.successValue }
        assertFalse(ScreenShotHelper.isForbidScreen())

        val page = Robolectric.buildActivity(TestCommonApp.Page::class.java).setup().get()
        val helper = ScreenShotHandleHelper()
        helper.setTopActivity(page)
        val shot = File(page.cacheDir, "shot.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        helper.screenShot(shot)

        val dialog = awaitValue { ShadowDialog.getLatestDialog() as AlertDialog? }
        val msg = dialog.findViewById<TextView>(R.id.msg)!!
        assertEquals(page.getString(R.string.screenshot_notice_msg), msg.text.toString())
        awaitValue { if (shot.exists()) null else true }
    }
}
