/*
 * Shows the firmware version of a BLE device, checks for an update and pushes a bundled OTA image
 * to it. A tap on the update button first asks WinTalkModel to check. When versionState succeeds,
 * observer calls checkVersion, which sets isHaveNew only if the image file exists. A second tap
 * then runs updating, which sends the file through BleConfig.client on an IO coroutine and hands
 * control back to updateOver on the main thread. While isUpdate is set, back presses show a
 * warning instead of finishing.
 */
package com.tortalix.mmcp.module.wintalk

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.mmcp.databinding.ActivityFirmVersionBinding
import com.tortalix.mmcp.module.home.model.WinTalkModel
import app.ble.BleConfig
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class FirmVersionActivity : BaseActivity<ActivityFirmVersionBinding>() {

    private val winTalkModel by viewModel<WinTalkModel>()

    /**
     * Set by checkVersion when an update is offered and cleared by updateOver; together with
     * file.exists() it decides whether a tap upgrades or checks again.
     */
    private var isHaveNew = false

    /**
     * True from the start of updating until updateOver runs; while it is set, leaving the screen
     * is blocked.
     */
    private var isUpdate = false

    // OTA firmware image expected in the app's external "wintalk" folder
    private val file by lazy {
        File(getExternalFilesDir("wintalk"), "FW920_v1.0.4_251218_ota.bin")
    }


    override fun bindView() {
        // The back arrow below also routes through this callback, so both ways out are guarded
        // during an upgrade.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isUpdate) {
                    with(ToastManager) {
                        this@FirmVersionActivity.showSimpleAlertToast(
                            "当前正在升级中，请勿退出!",
                            cancelText = "取消"
                        )
                    }
                } else {
                    finish()
                }
            }
        })
        vBinding.back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // current version is passed by the launching screen under "args"
        vBinding.version.text = nullTOEmpty(intent?.getStringExtra("args"), "v1.0.0")
        vBinding.updateTv.setOnClickListener {
            if (isHaveNew && file.exists()) {
                updating()
            } else {
                winTalkModel.updateCheck()
                vBinding.tip.text = "正在检查更新···"
            }
        }
    }


    override fun observer() {
        // The success payload is not read; whether an update is offered depends only on whether
        // the image file exists on disk.
        winTalkModel.versionState.xCollect { data ->
            data.onSuccess {
                checkVersion(
                    if (file.exists()) "v2.0.0 " + formatFileSize(file.length())
                    else "",
                    if (file.exists()) "更新内容:\n \n1.增强固件兼容性 \n \n 2.解决若干bug" else ""
                )
            }
        }
    }


    /**
     * For example, 1,572,864 bytes gives 1536 KB and 1.5 MB, so "1.50MB"; 512 bytes gives 0.5 KB
     * and falls through to "512.00B".
     */
    fun formatFileSize(sizeInBytes: Long): String {
        val kb = sizeInBytes.toDouble() / 1024.0
        val mb = kb / 1024.0

        return when {
            mb >= 1 -> String.format("%.2fMB", mb)
            kb >= 1 -> String.format("%.2fKB", kb)
            else -> String.format("%.2fB", sizeInBytes.toDouble())
        }
    }

    fun updateOver() {
        with(ToastManager) {
            this@FirmVersionActivity.showToast("升级完成", ToastManager.ToastType.SUCCESS)
        }
        isUpdate = false
        isHaveNew = false
        vBinding.tip.text = "当前版本"
        vBinding.version.text = "v2.0.0"
        vBinding.updateTv.text = "检查更新"
        vBinding.updateTv.isEnabled = true
    }

    fun updating() {
        isUpdate = true
        vBinding.content.text = ""
        // Disabling the button stops a second tap from starting another transfer while this one
        // runs.
        vBinding.updateTv.isEnabled = false
        vBinding.tip.text = "正在升级中"
        vBinding.version.text = "请勿离开此页面或操作设备\n(完成升级预计需要5-10分钟，请耐心等待)"
        lifecycleScope.launch(Dispatchers.IO) {
            // Waits one second, then passes the image to updateOta; updateOver is posted to the
            // main thread once that call returns, because it touches views.
            delay(1000)
            BleConfig.client.updateOta(file)
            lifecycleScope.launch(Dispatchers.Main) {
                updateOver()
            }
        }
    }

    fun checkVersion(version: String, content: String) {
        // An empty version means no image file was found when the check succeeded.
        if (version.isEmpty()) {
            vBinding.tip.text = "已是最新版本"
            vBinding.content.text = ""
        } else {
            vBinding.tip.text = "发现新版本"
            vBinding.content.text = content
            vBinding.version.text =
                "$version | ${TranslateUtil.translate("当前版本:")}${nullTOEmpty(intent?.getStringExtra("args"), "v1.0.0")}"
            vBinding.updateTv.text = "立即升级"
            isHaveNew = true
        }
    }
}
