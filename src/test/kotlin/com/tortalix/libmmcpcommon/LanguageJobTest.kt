package com.tortalix.libmmcpcommon

import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpcommon.model.LanguageViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J-40: the language list, switching language, and the language pack it downloads. */
@RunWith(RobolectricTestRunner::class)
class LanguageJobTest {
    @get:Rule
    val server = StandInServerRule()

    // J-40: the list comes from the server; switching to English saves its pack and the new language; 简体中文 needs no pack
    @Test
    fun j40_switchLanguageDownloadsPack() {
        val vm = LanguageViewModel(AppRepository)
        vm.loadLanguageItems()
        val items = awaitValue { vm.getLanguageItemsState().successValue }
        val codes = items.map { it.languageItemCode }
        assertTrue(codes.contains("en_US"))

        // a language without a pack on the server is not switched to
        vm.switchLanguage("ja-JP")
        assertEquals("下载失败请重试", awaitValue { (vm.getSwitchState().value as? XResult.FAIL)?.msg })
        vm.switchLanguage("en_US")
        assertEquals("en_US", awaitValue { vm.getSwitchState().successValue })
        assertEquals("en_US", TranslateUtil.currentLanguageCode())
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "i18n")
        assertTrue(File(dir, "en_US.json").readText().contains("\"translation\""))
        assertTrue(File(dir, "version.json").readText().contains("\"en_US\":\"3\""))

        vm.switchLanguage(items.first { it.languageItemName == "简体中文" }.languageItemCode)
        assertEquals("zh_CN", TranslateUtil.currentLanguageCode())
    }
}
