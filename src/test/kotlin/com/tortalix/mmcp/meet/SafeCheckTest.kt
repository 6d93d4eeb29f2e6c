package com.tortalix.mmcp.meet

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.tortalix.libbase.databinding.LayoutToastBinding
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.helper.SafeCheckHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SafeCheckTest {
    class Host : BaseActivity<LayoutToastBinding>()

    // The startup safety check stays in force: a build not signed with the expected certificate stops the chain at the signature task.
    @Test
    fun unexpectedSignatureStopsTheChainWithTheWarning() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        var completed = false
        SafeCheckHelper.checkTask(host) { completed = true }

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(host.getString(com.tortalix.mmcp.R.string.safe_check_sign_warning_msg),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(completed)
    }
}
