package com.tortalix.libbase

import android.widget.TextView
import com.tortalix.libbase.base.exception.CrashActivity
import com.tortalix.libbase.base.helper.SafeCheckHelper
import com.tortalix.libbase.base.util.AppStateUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SafeCheckTest {
    // The start-up gate: a build not signed with the expected certificate stops at the signature
    // warning and never reaches onComplete.
    @Test
    fun unsignedBuildStopsAtSignatureWarning() {
        AppStateUtil.setStateNormal()
        val page = Robolectric.buildActivity(CrashActivity::class.java).setup().get()
        var passed = false
        SafeCheckHelper.checkTask(page) { passed = true }
        assertFalse(passed)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(page.getString(R.string.safe_check_sign_warning_msg), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
