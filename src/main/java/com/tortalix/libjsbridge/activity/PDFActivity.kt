/*
 * Shows a PDF whose location, title and watermark flag come from the intent's parameter map.
 * bindView() sets the title, shows or hides the watermark, then downloads the formatted URL
 * through WebModel into a fixed file in filesDir. The download callback switches to the UI thread
 * to hide the loading view and either load the file or show a failure toast. Pads fit pages to
 * width, and other devices fit both dimensions. When no title was given, the last path segment of
 * the URL is used.
 */
package com.tortalix.libjsbridge.activity

import android.view.View
import androidx.core.view.isVisible
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.urlDecode
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.databinding.ActivityPdfBinding
import com.tortalix.libjsbridge.model.WebModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class PDFActivity : BaseActivity<ActivityPdfBinding>() {

    private val webModel: WebModel by viewModel()

    /**
     * Every launch downloads to the same path, so a new document replaces the previous temp file.
     */
    private lateinit var pdfFile: String

    override val statusView: View
        get() = vBinding.customBar

    override fun bindView() {
        pdfFile = "${filesDir}/temp.pdf"
        vBinding.customBar.title.text = (try {
            // A missing key or a failed cast both yield null, which leaves the title empty.
            getMapParams(intent)?.get("title") as String?
        } catch (e: Exception) {
            if (libBaseIsDebug) e.printStackTrace()
            null
        })?.urlDecode() ?: ""

        (try {
            getMapParams(intent)?.get("IS_SHOW_WATER_MARK") as Boolean?
        } catch (e: Exception) {
            if (libBaseIsDebug) e.printStackTrace()
            null
        }).let {
            // Only an explicit false hides the watermark. A missing or null flag shows it.
            if (it != false) {
                vBinding.watermark.setWaterMark(webModel.waterMark, this)
            } else {
                vBinding.watermark.isVisible = false
            }
        }

        (try {
            // Without a url nothing is downloaded and no loading view appears.
            getMapParams(intent)?.get("url") as String?
        } catch (e: Exception) {
            if (libBaseIsDebug) e.printStackTrace()
            null
        })?.let {
            showLoadingView("加载中")
            val url = webModel.formatUrl(it)
            webModel.downLoadFile(
                url,
                pdfFile,
            ) {
                // The callback may run off the main thread, so all view work is wrapped in
                // runOnUiThread.
                runOnUiThread {
                    disMissLoadingView()
                }
                // A non-null file means the download succeeded. Null means it failed.
                if (it != null) {
                    runOnUiThread {
                    if (DeviceUtil.getDeviceType() == DeviceUtil.DeviceType.PAD) {
                        vBinding.pdf
                            .fromFile(it)
                            .enableSwipe(true) // 允许左右滑动
                            .enableDoubletap(true) // 允许双击
                            .spacing(10) // 页面间距
                            .fitEachPage(true) // 适应每页大小
                            .pageFitPolicy(FitPolicy.WIDTH) // 填充宽度
                            .load()
                    } else {
                        vBinding.pdf
                            .fromFile(it)
                            .enableSwipe(true) // 允许左右滑动
                            .enableDoubletap(true) // 允许双击
                            .spacing(10) // 页面间距
                            .fitEachPage(true) // 适应每页大小
                            .pageFitPolicy(FitPolicy.BOTH) // 同时适应宽高
                            .load()
                    }
                    }
                } else {
                    runOnUiThread {
                        ToastManager.showToast(this, "预览失败")
                    }
                }

            }

            // Runs right after the download starts, not when it completes. With no title, a URL
            // such as .../docs/report.pdf gives report.pdf.
            if (vBinding.customBar.title.text.isNullOrEmpty()) {
                vBinding.customBar.title.text =
                    (try {
                        getMapParams(intent)?.get("title") as String?
                    } catch (e: Exception) {
                        if (libBaseIsDebug) e.printStackTrace()
                        null
                    })?.urlDecode() ?: run {
                        it.urlDecode().split("/").last()
                    }
            }
        }
    }
}
