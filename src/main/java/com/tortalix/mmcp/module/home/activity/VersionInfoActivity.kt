/*
 * Shows the version screen with a title bar, fixed version text, an end tag and a watermark
 * background, and adds two hidden long-press actions on the text views.
 */
package com.tortalix.mmcp.module.home.activity

import android.view.View
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.utils.getEndTag
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityVersionBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

class VersionInfoActivity : BaseActivity<ActivityVersionBinding>() {
    private val commonViewModel by viewModel<CommonViewModel>()

    /**
     * Supplies the custom bar as this screen's status view.
     */
    override val statusView: View get() {
        return vBinding.customBar
    }

    override fun bindView() {
        vBinding.apply {
            customBar.title.text = "版本信息"
            versionTv.text = "V6.0 3.0.16"
            endTagTv.text = getEndTag()
            root.setWaterMark(commonViewModel.waterMark, this@VersionInfoActivity, R.drawable.theme_bg)

            // Long press on the version opens the log screen
            versionTv.setOnLongClickListener { _ ->
                XLog.initLog(true)
                // Logging is switched on with initLog(true) just before the log screen opens.
                navigationActivity(LogActivity::class.java)
                // Returning true consumes the long press, so no ordinary click fires after it.
                true
            }
            // Long press on the end tag shows the version with its build hash
            endTagTv.setOnLongClickListener { _ ->
                vBinding.versionTv.text = "V6.0 3.0.16 71305f86"
                true
            }
        }
    }
}
