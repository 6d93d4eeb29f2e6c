/*
 * Debug screen that stores two overrides, W_FLOW and W_SEQ, in shared preferences, clears them,
 * and turns logging to a file on or off. The switch state is restored from XLog when the screen
 * opens.
 */
package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.mmcp.databinding.ActivityH5ConfigBinding

class H5ConfigActivity : BaseActivity<ActivityH5ConfigBinding>() {
    override fun bindView() {
        vBinding.customBar.title.text = "H5调试功能入口"
        vBinding.configTv.setOnClickListener { onConfigClick() }
        vBinding.clearTv.setOnClickListener { onClearClick() }

        vBinding.logSwitch.setOnCheckedChangeListener { _, isCheck ->
            if (isCheck) {
                XLog.initLogFile(applicationContext, "log.txt")
                XLog.d("创建日志文件", LogTag.APP)
            } else {
                vBinding.logSwitch.isChecked = false
                XLog.initLogFile(null)
            }
        }
        // The listener is already attached, so checking the switch here calls initLogFile again
        // for the existing log file.
        if (XLog.isLogToFile()) {
            vBinding.logSwitch.isChecked = true
        }
    }

    fun onConfigClick() {
        val flow = vBinding.flowTv.text.toString()
        val seq = vBinding.seqTv.text.toString()
        // Saving needs only one non-empty field. Both keys are still written, so flow "a" with an
        // empty seq stores "" for W_SEQ and replaces any earlier value.
        if (flow.isEmpty() && seq.isEmpty()) {
            ToastManager.showToast(this, "请输入配置参数")
            vBinding.flowTv.requestFocus()
        } else {
            SharePreferenceUtil.putSync("W_FLOW", flow)
            SharePreferenceUtil.putSync("W_SEQ", seq)
            ToastManager.showToast(this, "配置成功")
        }
    }

    fun onClearClick() {
        // Removes both overrides together, whatever was entered in the fields.
        SharePreferenceUtil.clear("W_FLOW", "W_SEQ")
        ToastManager.showToast(this, "已清空")
    }
}
