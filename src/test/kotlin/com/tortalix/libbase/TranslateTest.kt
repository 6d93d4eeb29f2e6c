package com.tortalix.libbase

import android.app.Application
import com.tortalix.libbase.base.exception.CrashActivity
import com.tortalix.libbase.base.lanuage.CustomTextView
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libbase.databinding.ActivityCrashBinding
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TranslateTest {
    @After
    fun off() = TranslateUtil.setLanguageEnabled(false)

    // The language pack in filesDir/i18n/<code>.json is read by TranslateHelper; pages inflated
    // while languages are on get translating views from TranslateFactory.
    @Test
    fun languagePackTranslatesPageTexts() {
        val app: Application = RuntimeEnvironment.getApplication()
        File(app.filesDir, "i18n").mkdirs()
        File(app.filesDir, "i18n/en_US.json").writeText(
            """[{"original":"MMCP","translation":"MMCP Mobile"},{"original":"退出","translation":"Exit"},{"original":"空","translation":" "},{"original":"缺"}]"""
        )
        TranslateUtil.setLanguageEnabled(true)
        TranslateUtil.switchLanguageCode("en_US")

        assertEquals("Exit", TranslateUtil.translate("退出"))
        assertEquals("未收录", TranslateUtil.translate("未收录"))
        // a blank translation is not taken
        assertEquals("空", TranslateUtil.translate("空"))
        // nor is a missing one
        assertEquals("缺", TranslateUtil.translate("缺"))

        AppStateUtil.setStateNormal()
        val page = Robolectric.buildActivity(CrashActivity::class.java).setup().get()
        val binding = page.vBinding as ActivityCrashBinding
        assertEquals("MMCP Mobile", binding.crashTitle.title.text.toString())
        assertTrue(binding.versionTip is CustomTextView)
    }
}
