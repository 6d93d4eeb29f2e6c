/*
 * Runs a full-screen camera scanner on HMS Scan Kit's RemoteView and hands the decoded value back
 * to the calling activity as its result. Every way of producing a value ends in setResultOk: a
 * camera scan, an image picked from the album, a URL typed on the config screen, or a hospital
 * matched by location. When a TEST_URL extra is passed, a camera scan is first checked with
 * isLegalDomain and then with a GET request. A failed check opens a dialog, and closing that
 * dialog resumes scanning. The activity's lifecycle callbacks are forwarded to the RemoteView.
 */
package com.tortalix.libjsbridge.activity.scan

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonSyntaxException
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.huawei.hms.ml.scan.HmsScanBase
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.getXColor
import com.tortalix.libbase.base.util.uriToBitmap
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.R
import com.tortalix.libjsbridge.databinding.ActivityHwScannerBinding
import com.tortalix.libjsbridge.databinding.DialogScanFailedBinding
import com.tortalix.libjsbridge.model.WebModel
import com.tortalix.libjsbridge.util.PictureHelper
import com.tortalix.libjsbridge.util.configByLocation
import com.tortalix.libjsbridge.util.isLegalDomain
import com.tortalix.libjsbridge.util.libJsBridgeIsDebug
import com.tortalix.libjsbridge.util.showLocationConfigDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.IOException

class ScanHwActivity : BaseActivity<ActivityHwScannerBinding>() {

    /**
     * Sends the verification request and the location match. Its base URL may be swapped for the
     * scanned value only for the length of one verification.
     */
    private val webModel: WebModel by viewModel()
    /**
     * Torch state is kept only here and flipped on each tap. The RemoteView is never asked for it,
     * so the icon assumes the light starts off.
     */
    private var isLight: Boolean = false
    /**
     * Built in initRemoteView. Each lifecycle forward uses a safe call.
     */
    private var remoteView: RemoteView? = null
    private lateinit var pictureHelper: PictureHelper

    // 跳转修改地址页面的launcher
    private lateinit var configLauncher: ActivityResultLauncher<Void?>

    /**
     * Keys for the intent extras the caller sets. TIME_OUT is read as a Long of milliseconds.
     */
    companion object {
        //多久还没有结果则直接关闭
        const val TIME_OUT = "TIME_OUT"

        //扫码页上方的文案
        const val TITLE_TIP = "TITLE_TIP"

        //首页过来的扫描
        const val HOME_KEY = "ISHOME"

        //修改地址的页面
        const val EDIT_ACTIVITY = "EDIT_ACTIVITY"

        //测试时传进得测试地址
        const val TEST_URL = "TEST_URL"

        const val BASE_URL = "BASE_URL"
    }

    override val statusView: View?
        get() = null

    /**
     * The RemoteView is built and attached before the camera permission result arrives. If the
     * permission is denied, a toast is shown and the activity finishes when the toast's callback
     * runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initRemoteView(savedInstanceState)
        //核对 照相（投影）权限
        checkPermission(arrayOf(Manifest.permission.CAMERA)) {
            // The callback map holds one granted flag per permission, so any false counts as a
            // denial.
            if (it.values.contains(false)) {
                ToastManager.showToast(this, getString(R.string.camera_permission_tip)){
                    finish()
                }
            }
        }
        initView()
    }

    /**
     *初始化扫码控件
     */
    private fun initRemoteView(savedInstanceState: Bundle?) {
        // Index 0 is used as the width and index 1 as the height.
        val widthAndHeight: Array<Int> = DeviceUtil.getDeviceWidthHeight(this)

        // Width and height of the viewfinder. dim is short for dimension.
        val viewfinderDimen: Int = dpToPx(300)
        // The viewfinder is centred on the screen. For example, a 1080x1920 screen with 300dp =
        // 900px gives left 90, right 990, top 510 and bottom 1410.
        val viewfinderBound = Rect()
        viewfinderBound.left = widthAndHeight[0] / 2 - viewfinderDimen / 2
        viewfinderBound.right = widthAndHeight[0] / 2 + viewfinderDimen / 2
        viewfinderBound.top = widthAndHeight[1] / 2 - viewfinderDimen / 2
        viewfinderBound.bottom = widthAndHeight[1] / 2 + viewfinderDimen / 2
        // In continuous mode the result callback can fire again and again, which is why it pauses
        // scanning first.
        remoteView = RemoteView.Builder().setContext(this).setBoundingBox(viewfinderBound)
            .setContinuouslyScan(true) // Set to support continuous scanning.
            .setFormat(8191).build()
        //有测试地址时，先请求校验扫码结果
        val testUrl: String? = intent.getStringExtra(TEST_URL)
        remoteView?.apply {
            // Call the lifecycle management method of the remoteView. Specifically, this method is used to create and start underlying services.
            this.onCreate(savedInstanceState)
            // Index 0 places the camera preview below the other children of layoutFr, so overlays
            // stay on top.
            vBinding.layoutFr.addView(this, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            // Scanning is paused before any work, so repeated results cannot start a second check.
            // Without a test URL, the result is returned at once with no delay.
            setOnResultCallback { hmsScans ->
                pauseContinuouslyScan()
                //没有测试地址，则直接返回结果
                if (testUrl.isNullOrEmpty()) {
                    setResultOk(hmsScans, 0)
                    return@setOnResultCallback
                }
                // This runs in lifecycleScope, so it is cancelled if the activity is destroyed.
                // ensureActive stops a dialog from being shown after that.
                lifecycleScope.launch {
                    //先显示识别中的loading，告诉用户，正在处理
                    showLoadingView("识别中")
                    // The short delay lets the loading view appear before the check starts.
                    delay(500)
                    val first = hmsScans.first()
                    //去掉前后的空格
                    val trim = first.originalValue.trim()
                    XLog.d("识别数据:${trim}结果", LogTag.OTHER)
                    //1.判断是否是合法域名去调用
                    val legalDomain = isLegalDomain(trim)
                    // A non-null result is treated as a failure. The dialog gets no XResult, so it
                    // shows the invalid-content message, and dismissing it resumes scanning.
                    if (legalDomain != null) {
                        ensureActive()
                        showScanFailedDialog(trim, null, cancelClick = {
                            this@apply.resumeContinuouslyScan()
                        })
                        disMissLoadingView()
                        return@launch
                    }
                    //2.初始化baseUrl，请求校验接口
                    val isInitHttp = webModel.isInitHttp
                    if (!isInitHttp) {
                        webModel.initBaseUrl(trim)
                    }
                    val url = if (trim.endsWith("/")) {
                        "${trim}${testUrl}"
                    } else {
                        "${trim}/${testUrl}"
                    }
                    val data = webModel.webRequest(url, "get", "", emptyMap(), true)
                    if (!isInitHttp) {
                        webModel.initBaseUrl("")
                    }
                    // On FAIL the dialog shows the exception and the message. On SUCCESS the scan
                    // is returned with no delay. Loading is dismissed in both cases.
                    when (data) {
                        is XResult.FAIL -> {
                            ensureActive()
                            //调用展示的弹窗
                            showScanFailedDialog(trim, data, cancelClick = {
                                this@apply.resumeContinuouslyScan()
                            })
                        }

                        is XResult.SUCCESS -> {//成功则直接返回结果
                            setResultOk(hmsScans, 0)
                        }
                    }
                    disMissLoadingView()

                }
            }
        }
    }

    /**
     *初始化控件
     */
    private fun initView() {
        // 请求扫描时间
        val time = intent.getLongExtra(TIME_OUT, -1)
        val tip = intent.getStringExtra(TITLE_TIP)
        //顶部的提示文案
        if (!tip.isNullOrEmpty()) {
            vBinding.tip.text = tip
            vBinding.tip.visibility = View.VISIBLE
        }

        //如果传了扫描时间，则到时关闭
        if (time != -1L) {
            // After time ms the activity closes with RESULT_OK and SCAN_RESULT_CODE 4096 but no
            // SCAN_RESULT. A value of 30000 closes it after 30 s. The coroutine is cancelled if
            // the activity is destroyed first.
            lifecycleScope.launch {
                delay(time)
                val intent = Intent()
                // 5. 使用putExtra方法，传递回码
                intent.putExtra(
                    "SCAN_RESULT_CODE", 4096
                )
                //6. 使用setResult方法，将结果传递出去（resultCode为RESULT_OK且intent不为空的时候，才能获取到接口传递的回码）
                setResult(RESULT_OK, intent)
                onBackPressed()
            }
        }

    }

    //解析相册图片中的二维码
    private fun parseImageResult(it: Uri?) {
        // A null Uri is ignored. Otherwise the bitmap is decoded for QR codes only, in photo mode.
        if (null != it) {
            val bitmap = uriToBitmap(it)
            val hmsScans = ScanUtil.decodeWithBitmap(
                this, bitmap, HmsScanAnalyzerOptions.Creator().setHmsScanTypes(
                    HmsScanBase.QRCODE_SCAN_TYPE
                )
                    .setPhotoMode(true) // 从相册选图时必须将此参数设置为true
                    // Set this parameter to true when selecting an image from the album.
                    .create()
            )
            // Uses the default 1000 ms delay. An empty decode result still closes the activity
            // with RESULT_OK and no data.
            setResultOk(hmsScans)
        }
    }

    /**
     * 扫描成功后直接返回结果
     */
    fun setResultOk(hmsScanList: Array<HmsScan>, delayTime: Long = 1000) {
        lifecycleScope.launch {
            delay(delayTime)
            if (hmsScanList?.isNotEmpty() == true) {
                val intent = Intent()
                val first = hmsScanList.first()
                // 5. 使用putExtra方法，传递回码
                intent.putExtra("SCAN_RESULT", first)
                intent.putExtra("SCAN_RESULT_CODE", 0)
                // 6. 使用setResult方法，将结果传递出去(resultCode为RESULT_OK且intent不为空的时候，才能获取到接口传递的回码)
                setResult(RESULT_OK, intent)

            } else {
                // 没有扫描结果，直接返回
                setResult(RESULT_OK)
            }
            disMissLoadingView()
            onBackPressed()
        }

    }

    /**
     * 扫码内容域名校验失败弹窗
     * @param url 扫码得到的地址
     * @param xResult 接口返回结果
     * @param cancelClick 弹窗关闭时的回调
     */
    private fun showScanFailedDialog(
        url: String, xResult: XResult.FAIL<String>?, cancelClick: () -> Unit
    ) {
        // The window attributes are set to the full device size before the dialog is shown.
        var dialog = AlertDialog.Builder(this, R.style.scanFailedDialog).create()
        val attributes = dialog.window?.attributes
        val widthAndHeight: Array<Int> = DeviceUtil.getDeviceWidthHeight(this)
        attributes?.height = widthAndHeight[1]
        attributes?.width = widthAndHeight[0]

        // 加载布局
        val binding = DialogScanFailedBinding.inflate(layoutInflater)

        // 扫码内容
        binding.tvScanContent.text = "${TranslateUtil.translate("扫码内容：")}$url"

        // 设备信息
        val deviceInfo =
            "${TranslateUtil.translate("设备信息：")}${Build.MANUFACTURER} ${Build.MODEL}"
        binding.tvDeviceInfo.text = deviceInfo


        // 异常说明
        val errorMessage = if (xResult == null) {
            "${TranslateUtil.translate("异常说明：")}${TranslateUtil.translate("内容不合法，请检查二维码内容")}"
        } else {
            // 技术错误信息（用户友好标签 + 技术详情）
            val errorLabel = when (xResult.exception) {
                is IOException -> "${TranslateUtil.translate("异常说明：")}${
                    TranslateUtil.translate("无法连接服务器，请检查网络后重试")
                }"

                is JsonSyntaxException -> "${TranslateUtil.translate("异常说明：")}${
                    TranslateUtil.translate("后台数据格式异常")
                }"

                else -> {
                    // translate can return null, hence the empty fallback.
                    val text = xResult.msg.ifEmpty {
                        TranslateUtil.translate("服务异常，请稍后重试") ?: ""
                    }
                    "${TranslateUtil.translate("异常说明：")}${text}"
                }
            }
            errorLabel
        }
        binding.tvErrorMsg.text = errorMessage
        // Lets long raw response text scroll inside the TextView.
        binding.tvDetailInfo.movementMethod = ScrollingMovementMethod.getInstance()


        // 错误信息不为null，则添加查看更多展开逻辑

        if (xResult != null) {
            // The detail text is the error label plus msg on one line. When rawData is non-empty,
            // a separator and the raw data follow it.
            val detail = buildString {
                // 错误信息（可展开查看）
                val translate = TranslateUtil.translate(
                    "错误信息：")
                append("${translate}${xResult.msg}")
                append('\n')

                if (xResult.rawData.length > 0) {
                    append("─────────────\n")
                    append("原文：\n")
                    append(xResult.rawData)
                }
            }

            // 填充详情内容（默认隐藏）
            binding.tvDetailInfo.text = detail
            binding.tvDetailInfo.visibility = View.GONE
            binding.tvExpandHint.visibility = View.VISIBLE
            // Reads the current visibility as the expanded state, so no separate flag is needed.
            binding.tvExpandHint.setOnClickListener {
                val isExpanded = binding.tvDetailInfo.visibility == View.VISIBLE
                binding.tvDetailInfo.visibility = if (isExpanded) View.GONE else View.VISIBLE
                binding.tvExpandHint.text =
                    if (isExpanded) "点击展开详情 ▼" else "点击收起详情 ▲"
            }
        } else {
            binding.tvDetailInfo.visibility = View.GONE
            binding.tvExpandHint.visibility = View.GONE
        }
        // 跳转扫码内容
        binding.positive.setOnClickListener {
            try {
                // Opens the scanned value with ACTION_VIEW. If that throws, for example because no
                // app can handle it, a toast is shown instead.
                startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
            } catch (e: Exception) {
                ToastManager.showToast(this, "无法打开链接")
                if (libJsBridgeIsDebug) e.printStackTrace()
            }
            dialog.dismiss()
        }

        // 取消
        binding.negative.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setView(binding.root)
        // This fires on every kind of dismissal: both buttons, back, and touches outside. So
        // scanning resumes however the dialog closes, including after a link is opened.
        dialog.setOnDismissListener {
            cancelClick.invoke()
        }
        // An exception from show is swallowed and printed only in debug builds.
        try {
            dialog.show()
        } catch (e: Exception) {
            if (libJsBridgeIsDebug) e.printStackTrace()
        }
    }

    /**
     * registerForActivityResult must be called before the activity reaches STARTED, or AndroidX
     * throws.
     */
    override fun bindView() {
        configLauncher = registerForActivityResult(object : ActivityResultContract<Void?, String?>() {
            override fun createIntent(context: Context, input: Void?): Intent {
                return Intent().apply {
                    // 使用显式Intent通过类名唤起
                    val className = intent.getStringExtra(EDIT_ACTIVITY)
                        ?: "${packageName}.module.login.activity.ConfigUrlActivity"
                    setClassName(this@ScanHwActivity, className)
                }
            }

            // A URL is returned only on RESULT_OK with a "url" extra. Anything else yields null,
            // which the callback ignores.
            override fun parseResult(resultCode: Int, intent: Intent?): String? {
                return if (Activity.RESULT_OK == resultCode) {
                    intent
                } else {
                    null
                }?.getStringExtra("url")
            }
        }) { url ->
            if (url != null) {
                // Wraps the typed URL in an HmsScan, so callers read it exactly like a camera
                // scan.
                val first = HmsScan()
                first.originalValue = url
                val hmsScans = arrayOf(first)
                setResultOk(hmsScans)
            }
        }
        pictureHelper = PictureHelper(this) { uri ->
            if (uri is Uri) {
                parseImageResult(uri)
            }
        }
        // When HOME_KEY is true, both the edit and location buttons are hidden.
        vBinding.edit.visibility = if (intent.getBooleanExtra(HOME_KEY, false)) {
            View.GONE
        } else View.VISIBLE
        vBinding.location.visibility = if (intent.getBooleanExtra(HOME_KEY, false)) {
            View.GONE
        } else View.VISIBLE
        // Swaps the icon and text between grey and white, then toggles the RemoteView's light.
        vBinding.light.setOnClickListener {
            if (isLight) {//关闭
                val grayColor = getXColor(R.color.c6f6f6f)
                vBinding.lightTv.setTextColor(grayColor)
                vBinding.lightIv.backgroundTintList = ColorStateList.valueOf(grayColor)
            } else {//打开
                val white = getXColor(android.R.color.white)
                vBinding.lightIv.backgroundTintList = ColorStateList.valueOf(white)
                vBinding.lightTv.setTextColor(white)
            }
            isLight = !isLight
            remoteView?.switchLight()
        }
        vBinding.back.setOnClickListener {
            onBackPressed()
        }
        vBinding.edit.setOnClickListener {
            //跳转编辑小窗口
            configLauncher.launch(null)
        }
        // The coordinates go to matchHospitalByLocation as strings. Its result arrives through
        // observer.
        vBinding.location.setOnClickListener {//获取当前定位
            this.configByLocation { lon, lat ->
                webModel.matchHospitalByLocation(lon.toString(), lat.toString())
            }
        }
        vBinding.images.setOnClickListener {
            pictureHelper.picture()
        }

    }

    /**
     * On success with data: in the foreground, a confirmation dialog shows hospName, and
     * confirming returns hospBaseUrl as a scan. In the background, the data is posted as the
     * "location_click_result" app event instead.
     */
    override fun observer() {
        webModel.matchHospitalByLocationState.xCollect {
            it.onSuccess {
                it?.apply {
                    if (isActivityInForeground) {
                        showLocationConfigDialog(hospName) { //确认回调
                            val first = HmsScan()
                            first.originalValue = hospBaseUrl
                            val hmsScans = arrayOf(first)
                            setResultOk(hmsScans)
                        }
                    } else postAppEvent("location_click_result", this)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Call the lifecycle management method of the remoteView.
        remoteView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Call the lifecycle management method of the remoteView.
        remoteView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Call the lifecycle management method of the remoteView.
        remoteView?.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Call the lifecycle management method of the remoteView.
        remoteView?.onStop()
    }

    /**
     * The RemoteView is torn down before super.onDestroy.
     */
    override fun onDestroy() {
        // Call the lifecycle management method of the remoteView.
        remoteView?.onDestroy()
        super.onDestroy()
    }

}
