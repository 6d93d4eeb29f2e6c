package com.tortalix.libmmcpcommon

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.LayoutInflater
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.libmmcpcommon.utils.clearCache
import com.tortalix.libmmcpcommon.utils.haveNewVersion
import com.tortalix.libmmcpcommon.utils.setProcessUpdateView
import com.tortalix.mmcp.databinding.LayoutUpdateBinding
import com.tortalix.libmmcpcommon.utils.shareApp
import com.tortalix.mmcp.module.home.activity.VersionInfoActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J-41: clear cache, share the app link, the update check and the download of the new version. */
@RunWith(RobolectricTestRunner::class)
class UpdateJobTest {
    @get:Rule
    val server = StandInServerRule()

    // J-41: the server offers 3.1.0 over 3.0.16; its package downloads into the given file
    @Test
    fun j41_updateCheckThenDownload() {
        val vm = CommonViewModel(AppRepository)
        vm.checkUpdate()
        // awaitValue polls until the view model posts a success, and gives up with an
        // AssertionError after 30 s.
        val update = awaitValue { vm.updateState.successValue }
        assertEquals("3.1.0", update.version)
        // Here 3.0.16 acts as the installed version and the offered one as the new version.
        assertTrue(haveNewVersion("3.0.16", update.version!!))

        val apk = File(RuntimeEnvironment.getApplication().filesDir, "mmcp.apk")
        vm.downLoadFile(update.url, apk.path)
        // Progress posts intermediate states as well, so the wait keeps going until one of them is
        // success or error.
        val done = awaitValue { vm.processState.successValue?.takeIf { it.isSuccess || it.isError } }
        assertTrue(done.isSuccess)
        assertEquals("stand-in APK payload for the update download", apk.readText())
        // the update dialog's bar shows the download's progress
        val dialog = LayoutUpdateBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()))
        // The finished state is applied to the inflated dialog's bar, label, button and button
        // row.
        done.setProcessUpdateView(RuntimeEnvironment.getApplication(), dialog.updatePr, dialog.updateTv, dialog.submit, dialog.buttonLl)
        assertEquals(100, dialog.updatePr.progress)
    }

    // J-41: clearing the cache empties the app's files and cache dirs; sharing sends the link to WeChat's share screen
    @Test
    fun j41_clearCacheAndShareLink() {
        val page = Robolectric.buildActivity(VersionInfoActivity::class.java).setup().get()
        val kept = File(page.filesDir, "old.txt").apply { writeText("x") }
        val cached = File(page.cacheDir, "old.tmp").apply { writeText("x") }
        page.clearCache()
        // takeIf turns false into null, so awaitValue keeps waiting until both files are gone.
        awaitValue { (!kept.exists() && !cached.exists()).takeIf { it } }

        // The package is registered so that shareApp finds the WeChat app installed.
        shadowOf(page.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        page.shareApp("http://127.0.0.1/mmcp-web-app/#/download")
        val chooser = shadowOf(page).nextStartedActivity
        // The started activity is a chooser, and the actual send intent sits inside it under
        // EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.tencent.mm", send.component?.packageName)
        assertEquals("http://127.0.0.1/mmcp-web-app/#/download", send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
