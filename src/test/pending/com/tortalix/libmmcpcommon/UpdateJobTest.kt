package com.tortalix.libmmcpcommon

import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.libmmcpcommon.utils.haveNewVersion
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.StandInServer

/** J-41: the update check and the download of the new version. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestCommonApp::class)
class UpdateJobTest {
    @Before
    fun server() {
        AppRepository.initBaseUrl(StandInServer.start(0))
    }

    @After
    fun stop() = StandInServer.stop()

    // J-41: the server offers 3.1.0 over 3.0.16; its package downloads into the given file
    @Test
    fun j41_updateCheckThenDownload() {
        val vm = CommonViewModel(AppRepository)
        vm.checkUpdate()
        val update = awaitValue { vm.updateState.successValue }
        assertEquals("3.1.0", update.version)
        assertTrue(haveNewVersion("3.0.16", update.version!!))

        val apk = File(RuntimeEnvironment.getApplication().filesDir, "mmcp.apk")
        vm.downLoadFile(update.url, apk.path)
        val done = awaitValue { vm.processState.successValue?.takeIf { it.isSuccess || it.isError } }
        assertTrue(done.isSuccess)
        assertEquals("stand-in APK payload for the update download", apk.readText())
    }
}
