/*
 * Runs a camera preview that outlines a detected document live, captures a photo, finds the
 * document's corners again on the full photo, lets the user drag those corners, then warps the
 * crop to a flat page, saves it as JPEG and loops back to the preview. Control flows from bindView
 * through the permission check into initCamera, then from the manager's capture callback into
 * processCapture, and from there into either onConfirmClick (save and continue) or onRetakeClick
 * (discard). isPreviewMode is the shared switch: live-detection callbacks only touch the overlay
 * while it is true, and processCapture clears it before editing starts. capturedBitmap holds the
 * photo from capture until confirm, retake or destroy. scannedFilePaths grows by one path per
 * confirmed page and is returned once it reaches scanOptions.maxNum or the user presses Done.
 */
package com.tortalix.libjsbridge.activity.documentscan

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.ImageUtil
import com.tortalix.libbase.base.util.getXColor
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.R
import com.tortalix.libjsbridge.databinding.ActivityDocumentScanBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import kotlin.math.abs

/**
 * 文档扫描页面 —— 实时检测 + 透视矫正 + 连续扫描
 */
class CustomDocumentScanActivity : BaseActivity<ActivityDocumentScanBinding>() {

    companion object {
        private const val TAG = "CustomDocScan"
    }

    /** 摄像头管理器 */
    private var cameraManager: CameraDocumentScanManager? = null

    /** 当前拍照后的原始 Bitmap */
    private var capturedBitmap: Bitmap? = null

    /** 当前矫正后的 Bitmap */
    private var correctedBitmap: Bitmap? = null

    /** 闪光灯状态 */
    private var isFlashOn = false

    /** 当前是否处于预览模式（true=实时预览，false=静态编辑模式） */
    private var isPreviewMode = true

    /** 已扫描的文件路径列表 */
    private val scannedFilePaths: MutableList<String> = mutableListOf()

    /** 扫描配置 */
    private var scanOptions: ScanOptions = ScanOptions()

    /**
     * 相机权限请求结果回调
     */
    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            // The camera manager is created only after the permission is granted; on denial a
            // toast is shown and the activity closes, so cameraManager stays null on that path.
            initCamera()
        } else {
            ToastManager.showToast(this, "需要相机权限才能扫描文档")
            finish()
        }
    }

    /**
     * 检查相机权限并启动
     */
    private fun checkCameraPermissionAndStart() {
        when {
            // If the permission is already held, the camera starts at once; otherwise the
            // launcher's callback decides whether initCamera runs.
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED -> {
                initCamera()
            }

            else -> {
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }
    }

    /**
     * 初始化摄像头
     */
    private fun initCamera() {
        // Puts every view into live-preview state: camera and overlay shown, the static image and
        // edit bar hidden.
        vBinding.cameraContainer.visibility = View.VISIBLE
        vBinding.overlayView.visibility = View.VISIBLE
        vBinding.overlayView.editMode = false // 预览模式下禁用角点拖拽
        vBinding.btnCapture.visibility = View.VISIBLE
        vBinding.tvHint.visibility = View.VISIBLE
        vBinding.ivPreview.visibility = View.GONE
        vBinding.bottomActionBar.visibility = View.GONE
        // 仅在有扫描结果时显示完成按钮
        vBinding.btnDone.visibility = if (scannedFilePaths.isEmpty()) View.GONE else View.VISIBLE
        vBinding.ivFlash.visibility = View.VISIBLE
        // Set before the manager is created so the first onLiveEdgeDetected callbacks pass their
        // isPreviewMode check.
        isPreviewMode = true

        // 初始化扫描计数预览（显示已扫描的页数）
        updateScanPreview()

        // Each callback hands its UI work to runOnUiThread, so the manager may invoke them from
        // any thread.
        val manager = CameraDocumentScanManager(this, this, object : CameraDocumentScanManager.Callback {
            override fun onCaptureComplete(bitmap: Bitmap) {
                runOnUiThread {
                    processCapture(bitmap)
                }
            }

            override fun onError(message: String) {
                runOnUiThread {
                    ToastManager.showToast(this@CustomDocumentScanActivity, message)
                }
            }

            override fun onLiveEdgeDetected(
                corners: DocumentCorners?,
                confidence: Float,
                frameWidth: Int,
                frameHeight: Int
            ) {
                // 仅在预览模式下更新实时叠加层
                if (isPreviewMode) {
                    // The frame size is stored before posting so that updatePreviewOverlay maps
                    // the corners against this frame's dimensions; both fields stay 0 until the
                    // first callback arrives.
                    previewFrameW = frameWidth
                    previewFrameH = frameHeight
                    runOnUiThread {
                        updatePreviewOverlay(corners, confidence)
                    }
                }
            }
        })

        // initialize is called before attachToContainer, and the field is assigned only after
        // both, so capture, torch and analysis calls made through cameraManager?. do nothing until
        // then.
        manager.initialize()
        manager.attachToContainer(vBinding.cameraContainer)
        cameraManager = manager
    }

    /**
     * 将角点坐标从 Bitmap 坐标映射到 View 坐标（与 ImageView FIT_CENTER 匹配）
     */
    private fun mapBitmapToViewFitCenter(
        corners: DocumentCorners,
        bitmapW: Int, bitmapH: Int,
        viewW: Int, viewH: Int
    ): DocumentCorners {
        // FIT_CENTER math: for a 3000x4000 bitmap in a 1080x1920 view, scale = min(0.36, 0.48) =
        // 0.36, so the image is drawn at 1080x1440 with offsetX 0 and offsetY (1920-1440)/2 = 240;
        // the point (1500, 2000) maps to (540, 960).
        val scale = minOf(viewW.toFloat() / bitmapW, viewH.toFloat() / bitmapH)
        val offsetX = (viewW - bitmapW * scale) / 2f
        val offsetY = (viewH - bitmapH * scale) / 2f
        fun mapX(bx: Float) = bx * scale + offsetX
        fun mapY(by: Float) = by * scale + offsetY
        return DocumentCorners(
            DocumentCorner(mapX(corners.topLeft.x), mapY(corners.topLeft.y)),
            DocumentCorner(mapX(corners.topRight.x), mapY(corners.topRight.y)),
            DocumentCorner(mapX(corners.bottomRight.x), mapY(corners.bottomRight.y)),
            DocumentCorner(mapX(corners.bottomLeft.x), mapY(corners.bottomLeft.y))
        )
    }

    /**
     * 映射角点从预览帧坐标到 View 坐标（FIT_CENTER 方式）
     */
    private fun mapCornersFitCenter(
        corners: DocumentCorners,
        frameW: Int, frameH: Int,
        viewW: Int, viewH: Int
    ): DocumentCorners {
        // Same math as mapBitmapToViewFitCenter, applied to preview-frame sizes: a 480x640 frame
        // in a 1080x1920 view gives scale min(2.25, 3) = 2.25, a drawn area of 1080x1440, and
        // offsetY 240.
        val scale = minOf(viewW.toFloat() / frameW, viewH.toFloat() / frameH)
        val offsetX = (viewW - frameW * scale) / 2f
        val offsetY = (viewH - frameH * scale) / 2f
        fun mapX(px: Float) = px * scale + offsetX
        fun mapY(py: Float) = py * scale + offsetY
        return DocumentCorners(
            DocumentCorner(mapX(corners.topLeft.x), mapY(corners.topLeft.y)),
            DocumentCorner(mapX(corners.topRight.x), mapY(corners.topRight.y)),
            DocumentCorner(mapX(corners.bottomRight.x), mapY(corners.bottomRight.y)),
            DocumentCorner(mapX(corners.bottomLeft.x), mapY(corners.bottomLeft.y))
        )
    }

    /**
     * 快门按钮点击 —— 拍照
     */
    private fun onCaptureClick() {
        // The photo comes back through onCaptureComplete, which calls processCapture on the UI
        // thread.
        cameraManager?.captureDocument()
    }

    /**
     * 处理拍照结果 —— 边缘检测、切换到编辑模式
     */
    private fun processCapture(bitmap: Bitmap) {
        // The photo is kept here until onConfirmClick, onRetakeClick, returnToScanMode or
        // onDestroy recycles it.
        capturedBitmap = bitmap
        // Cleared before anything else so live-detection callbacks that arrive late stop drawing
        // over the edit overlay.
        isPreviewMode = false

        // 拍照后停止分析
        cameraManager?.setAnalysisEnabled(false)

        // The coroutine runs on the main thread so views can be changed directly; only the
        // detection block below is moved to the IO dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            // 拍照后隐藏实时检测相关 UI 元素
            vBinding.btnCapture.visibility = View.GONE
            vBinding.tvHint.visibility = View.GONE
            vBinding.btnDone.visibility = View.GONE
            vBinding.scanPreviewContainer.visibility = View.GONE

            // 显示处理中
            vBinding.progressDetect.visibility = View.VISIBLE
            vBinding.cameraContainer.visibility = View.GONE
            vBinding.ivFlash.visibility = View.GONE
            vBinding.bottomActionBar.visibility = View.GONE
            // 清除预览模式的单边框，为拍照后边缘检测做准备
            vBinding.overlayView.clearCorners()
            // Shows the detecting state while the photo is analysed.
            vBinding.overlayView.setDetectionState(DocumentOverlayView.DetectionState.DETECTING)

            // 在后台线程进行拍照图二次边缘检测
            val refinedCorners = withContext(Dispatchers.IO) {
                // Any exception from the three detection paths ends in null corners, which later
                // selects the full-image fallback.
                try {
                    // 宽高比与拍照图接近时，直接复用预览帧的检测结果
                    val latestDetection = cameraManager?.getLatestDetection()
                    if (latestDetection != null) {
                        val (previewCorners, previewW, previewH) = latestDetection
                        val previewRatio = previewW.toFloat() / previewH
                        val captureRatio = bitmap.width.toFloat() / bitmap.height
                        // Example: a 480x640 preview (0.75) and a 3000x4000 photo (0.75) differ by
                        // 0 < 0.05, so the preview corners are scaled up to 3000x4000 and no new
                        // detection runs; a 640x480 preview (1.333) against the same photo fails
                        // the test and falls through to FairScan.
                        if (abs(previewRatio - captureRatio) < 0.05f) {
                            XLog.d(TAG, "边缘检测：复用预览结果（预览: ${previewW}x${previewH} → 拍照: ${bitmap.width}x${bitmap.height}）")
                            return@withContext DocumentCorners.scaleToOriginal(
                                previewCorners, previewW, previewH,
                                bitmap.width, bitmap.height
                            )
                        }
                        XLog.d(TAG, "宽高比差异大（预览:$previewRatio, 拍照:$captureRatio），重新检测")
                    }
                    // 方案1: FairScan 语义分割边缘检测
                    val analysisBitmap = scaleDownForAnalysis(bitmap)
                    // Detection runs on the reduced copy, so its corners come back in the reduced
                    // coordinate space.
                    val fairScanCorners = FairScanDocumentDetector.detectEdges(analysisBitmap)
                    if (fairScanCorners != null) {
                        XLog.d(TAG, "边缘检测：使用 FairScan 语义分割结果（分析尺寸: ${analysisBitmap.width}x${analysisBitmap.height}）")
                        // Identity comparison works because scaleDownForAnalysis returns the same
                        // instance when no reduction was needed; only a reduced copy needs its
                        // corners scaled back.
                        if (analysisBitmap !== bitmap) {
                            // 角点坐标从分析尺寸缩放到原图尺寸
                            DocumentCorners.scaleToOriginal(
                                fairScanCorners, analysisBitmap.width, analysisBitmap.height,
                                bitmap.width, bitmap.height
                            )
                        } else {
                            fairScanCorners
                        }
                    } else {
                        // 方案2: OpenCV 边缘检测兜底（FairScan 检测失败时）
                        XLog.d(TAG, "边缘检测：FairScan 无结果，降级到 OpenCV")
                        // The OpenCV path receives the full-resolution photo, so its corners are
                        // already in photo coordinates.
                        DocumentEdgeDetector.detectEdges(bitmap)
                    }
                } catch (e: Exception) {
                    XLog.e(TAG, "边缘检测异常: ${e.message}")
                    null
                }
            }

            // 综合置信度判断
            val confidence = DocumentConfidenceAnalyzer.analyze(
                refinedCorners, bitmap.width, bitmap.height
            )
            // The confidence is computed from the corners, which may be null, and the photo size;
            // it selects the edit-mode state below.
            XLog.d(TAG, "综合置信度: $confidence")

            // 显示拍照图
            vBinding.ivPreview.setImageBitmap(bitmap)
            // From here the photo is shown as a static image and the overlay becomes editable.
            vBinding.ivPreview.visibility = View.VISIBLE
            vBinding.overlayView.visibility = View.VISIBLE
            // editMode true lets the user drag the corners; processCurrentScan later reads them
            // back as normalized values.
            vBinding.overlayView.editMode = true

            // 将角点坐标映射到 OverlayView 坐标系（需在 View 布局后执行）
            // 注意：ivPreview 使用 FIT_CENTER，图片会等比缩放居中显示，
            // 两侧可能有空白区域，角点需要映射到实际图片区域
            postBase(vBinding.overlayView) {
                // The width and height are read inside the posted block, which the existing
                // comment says runs after layout, so the mapping uses the overlay's real size.
                val viewW = vBinding.overlayView.width
                val viewH = vBinding.overlayView.height
                if (refinedCorners != null) {
                    // 计算图片在 ivPreview (FIT_CENTER) 中的实际绘制区域
                    val mappedCorners = mapBitmapToViewFitCenter(
                        refinedCorners, bitmap.width, bitmap.height, viewW, viewH
                    )
                    // Corners are passed in overlay pixel coordinates matching the drawn image
                    // area, not photo coordinates.
                    vBinding.overlayView.setCorners(mappedCorners)

                    // 根据置信度决定 UI 反馈
                    when {
                        // 高置信度：标记为已检测
                        confidence > 0.5f -> {
                            // Only confidence strictly above 0.5 counts as detected; a value of
                            // exactly 0.5 falls to manual adjustment.
                            vBinding.overlayView.setDetectionState(
                                DocumentOverlayView.DetectionState.DETECTED, confidence
                            )
                            XLog.d(TAG, "边缘检测成功，置信度: $confidence")
                        }
                        // 低置信度：提示手动拖拽调整
                        else -> {
                            // Low confidence keeps the detected corners but marks them for manual
                            // adjustment and shows a hint toast.
                            vBinding.overlayView.setDetectionState(
                                DocumentOverlayView.DetectionState.MANUAL_ADJUST, confidence
                            )
                            ToastManager.showToast(this@CustomDocumentScanActivity, "可拖拽蓝色角点调整裁切范围")
                            XLog.d(TAG, "边缘检测成功但置信度低: $confidence")
                        }
                    }
                } else {
                    // 边缘检测失败，使用全图覆盖
                    val fullMappedCorners = mapBitmapToViewFitCenter(
                        DocumentCorners(
                            DocumentCorner(0f, 0f),
                            DocumentCorner(bitmap.width.toFloat(), 0f),
                            DocumentCorner(bitmap.width.toFloat(), bitmap.height.toFloat()),
                            DocumentCorner(0f, bitmap.height.toFloat())
                        ),
                        bitmap.width, bitmap.height, viewW, viewH
                    )
                    // Full-image corners map onto the drawn rectangle; a 3000x4000 photo in a
                    // 1080x1920 view gives corners from (0, 240) to (1080, 1680).
                    vBinding.overlayView.setCorners(fullMappedCorners)
                    // No confidence value is passed in the fallback case.
                    vBinding.overlayView.setDetectionState(DocumentOverlayView.DetectionState.MANUAL_ADJUST)
                    XLog.d(TAG, "边缘检测失败，使用全图范围")
                }
            }

            // The spinner is hidden and the confirm and retake controls are shown on the main
            // thread once detection has finished.
            vBinding.progressDetect.visibility = View.GONE
            vBinding.btnConfirm.visibility = View.VISIBLE
            vBinding.btnRetake.visibility = View.VISIBLE
            vBinding.bottomActionBar.visibility = View.VISIBLE
        }
    }

    /**
     * 确认按钮点击 —— 应用透视变换并连续扫描
     */
    private fun onConfirmClick() {
        // The photo is copied into a local before the IO work starts, so the rest of this method
        // uses that one reference.
        val original = capturedBitmap
        if (original == null) {
            ToastManager.showToast(this, "无图片数据")
            return
        }

        // 禁用确认按钮，防止重复点击
        vBinding.btnConfirm.isEnabled = false

        // Perspective correction, JPEG encoding and thumbnail creation all run on the IO
        // dispatcher; the list and views are updated back on Main.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The first value of the pair is the saved file's path, and the second is a
                // thumbnail of at most 120 px on its longer side.
                val result = processCurrentScan(original)

                withContext(Dispatchers.Main) {
                    // 每次扫描都加入列表
                    scannedFilePaths.add(result.first)
                    // updateScanPreview takes over the thumbnail and recycles the previous one.
                    updateScanPreview(result.second)

                    // 检查是否已达到最大页数
                    if (scannedFilePaths.size >= scanOptions.maxNum) {
                        // 已达最大页数，自动完成
                        finishWithResult()
                    } else {
                        // 未达限制，继续扫描
                        ToastManager.showToast(
                            this@CustomDocumentScanActivity,
                            TranslateUtil.translate("已扫描第 ") + "${scannedFilePaths.size}" +
                                    TranslateUtil.translate(" 页，继续扫描或点击完成")
                        )
                        // returnToScanMode recycles the current photo, re-enables the confirm
                        // button and restarts live analysis.
                        returnToScanMode()
                    }
                }
            } catch (e: Exception) {
                // On failure nothing is added to the list and the editor stays open with confirm
                // enabled again, so the same photo can be retried.
                withContext(Dispatchers.Main) {
                    ToastManager.showToast(
                        this@CustomDocumentScanActivity,
                        TranslateUtil.translate("保存失败: ") + e.message
                    )
                    vBinding.btnConfirm.isEnabled = true
                }
            }
        }
    }

    /**
     * 完成扫描 —— 返回所有已扫描的文件路径
     */
    private fun onDoneClick() {
        // Guards the empty case; the Done button is also hidden whenever the list is empty.
        if (scannedFilePaths.isEmpty()) {
            ToastManager.showToast(this, "请先扫描至少一页")
            return
        }
        finishWithResult()
    }

    /**
     * 重拍按钮点击 —— 返回扫描界面
     */
    private fun onRetakeClick() {
        // Retake discards the photo and restores preview mode like returnToScanMode, but adds
        // nothing to scannedFilePaths.
        capturedBitmap?.recycle()
        capturedBitmap = null
        correctedBitmap?.recycle()
        correctedBitmap = null

        // 清理编辑模式 UI
        vBinding.ivPreview.setImageBitmap(null)
        vBinding.ivPreview.visibility = View.GONE
        vBinding.overlayView.clearCorners()
        vBinding.overlayView.editMode = false
        vBinding.btnConfirm.visibility = View.GONE
        vBinding.btnRetake.visibility = View.GONE
        vBinding.bottomActionBar.visibility = View.GONE
        // Re-enables the confirm button in case it was left disabled.
        vBinding.btnConfirm.isEnabled = true
        vBinding.btnDone.visibility = if (scannedFilePaths.isEmpty()) View.GONE else View.VISIBLE

        // 恢复预览 UI
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // The image and overlay are reset to fill their parent so preview coordinates line up with
        // the full container again.
        vBinding.ivPreview.layoutParams = params
        vBinding.overlayView.layoutParams = params

        isPreviewMode = true
        vBinding.cameraContainer.visibility = View.VISIBLE
        vBinding.overlayView.visibility = View.VISIBLE
        vBinding.btnCapture.visibility = View.VISIBLE
        vBinding.tvHint.visibility = View.VISIBLE
        vBinding.btnDone.visibility = if (scannedFilePaths.isEmpty()) View.GONE else View.VISIBLE

        // 重置闪光灯状态
        resetFlashButton()

        // 更新扫描预览
        updateScanPreview()

        // 同时恢复摄像头分析（拍照后可能已被暂停）
        cameraManager?.setAnalysisEnabled(true)
    }

    /**
     * 闪光灯按钮点击
     */
    private fun onFlashClick() {
        // A null manager counts as failure; isFlashOn flips only when toggleTorch reports success,
        // and the icon tint follows it (white on, c6f6f6f off).
        val result = cameraManager?.toggleTorch() ?: false
        if (result) {
            isFlashOn = !isFlashOn
            val color = if (isFlashOn) android.R.color.white else R.color.c6f6f6f
            vBinding.ivFlash.backgroundTintList =
                ColorStateList.valueOf(getXColor(color))
        } else {
            ToastManager.showToast(this, "该设备不支持闪光灯")
        }
    }

    /**
     * 处理当前扫描 —— 在二次检测的角点基础上执行透视矫正
     * （边缘检测已在 processCapture 中完成，叠加层已显示检测结果，此处直接矫正不再重复检测）
     *
     * @return Pair<文件路径, 缩略图>
     */
    private fun processCurrentScan(original: Bitmap): Pair<String, Bitmap> {
        // 获取用户可能调整后的角点（始终可编辑）
        val normalizedCorners = vBinding.overlayView.getCornersNormalized()

        // 将归一化坐标转换为原始 Bitmap 坐标
        val corners = if (normalizedCorners != null) {
            // Converts the overlay's normalized corners (fractions of its size) back to photo
            // pixels by undoing FIT_CENTER: multiply by the view size, subtract the offset, divide
            // by the scale. Example: y 0.5 in a 1920 view is 960, minus offset 240 is 720, and 720
            // / 0.36 gives 2000.
            val viewW = vBinding.overlayView.width
            val viewH = vBinding.overlayView.height
            val bitmapW = original.width
            val bitmapH = original.height

            // FIT_CENTER 缩放参数
            val scale = minOf(viewW.toFloat() / bitmapW, viewH.toFloat() / bitmapH)
            val offsetX = (viewW - bitmapW * scale) / 2f
            val offsetY = (viewH - bitmapH * scale) / 2f

            fun viewToBitmapX(viewX: Float): Float {
                // Clamping moves corners dragged into the letterbox bands onto the image edge.
                return ((viewX * viewW - offsetX) / scale).coerceIn(0f, bitmapW.toFloat())
            }

            fun viewToBitmapY(viewY: Float): Float {
                return ((viewY * viewH - offsetY) / scale).coerceIn(0f, bitmapH.toFloat())
            }

            DocumentCorners(
                topLeft = DocumentCorner(
                    viewToBitmapX(normalizedCorners.topLeft.x),
                    viewToBitmapY(normalizedCorners.topLeft.y)
                ),
                topRight = DocumentCorner(
                    viewToBitmapX(normalizedCorners.topRight.x),
                    viewToBitmapY(normalizedCorners.topRight.y)
                ),
                bottomRight = DocumentCorner(
                    viewToBitmapX(normalizedCorners.bottomRight.x),
                    viewToBitmapY(normalizedCorners.bottomRight.y)
                ),
                bottomLeft = DocumentCorner(
                    viewToBitmapX(normalizedCorners.bottomLeft.x),
                    viewToBitmapY(normalizedCorners.bottomLeft.y)
                )
            )
        } else {
            // Without corners the whole photo is used as the page.
            null // 无角点，使用原始图片
        }

        // 执行透视变换
        val corrected = try {
            // The page size is estimated as the longer of the two horizontal edges and the longer
            // of the two vertical edges, each floored at 1 so the following divisions cannot
            // divide by zero.
            if (corners != null) {
                // 按文档四边估算宽高，再等比缩放到原图尺寸以内
                val docW = maxOf(
                    corners.topRight.x - corners.topLeft.x,
                    corners.bottomRight.x - corners.bottomLeft.x
                ).coerceAtLeast(1f)
                val docH = maxOf(
                    corners.bottomLeft.y - corners.topLeft.y,
                    corners.bottomRight.y - corners.topRight.y
                ).coerceAtLeast(1f)
                // The estimated page is scaled to fit the photo's bounds with its aspect ratio
                // kept: a 2000x2800 page in a 3000x4000 photo gives outScale min(1.5, 1.4286) =
                // 1.4286 and an output of 2857x4000.
                val outScale = minOf(original.width / docW, original.height / docH)
                val outW = (docW * outScale).toInt()
                val outH = (docH * outScale).toInt()
                XLog.d(TAG, "透视矫正输出尺寸: ${outW}x${outH}")
                PerspectiveCorrection.correctPerspective(original, corners, outW, outH)
            } else {
                original
            }
        } catch (e: Exception) {
            XLog.e(TAG, "透视矫正失败，使用原图: ${e.message}")
            // If the warp throws, the uncorrected photo is saved instead, so a page is still
            // produced.
            original
        }

        // 保存到文件
        val file = saveBitmapToFile(corrected)

        // 生成缩略图
        val thumbnail = ImageUtil.scaleToMaxSide(corrected, 120)

        // If saving failed, saveBitmapToFile returns null and the path becomes an empty string.
        return Pair(file?.absolutePath ?: "", thumbnail)
    }

    /**
     * 缓存最近一次预览帧的尺寸（用于预览叠加层坐标映射）
     */
    private var previewFrameW: Int = 0
    /**
     * Both values stay 0 until the first live callback; updatePreviewOverlay skips the coordinate
     * mapping while either is 0.
     */
    private var previewFrameH: Int = 0

    /**
     * 恢复闪光灯按钮状态
     */
    private fun resetFlashButton() {
        // Clears the local flash flag and restores the off tint, and also hides the flash button.
        isFlashOn = false
        vBinding.ivFlash.visibility = View.GONE
        vBinding.ivFlash.backgroundTintList =
            ColorStateList.valueOf(getXColor(R.color.c6f6f6f))
    }

    /**
     * 返回扫描预览模式（确认后连续扫描）
     */
    private fun returnToScanMode() {
        // 清理 Bitmap
        capturedBitmap?.recycle()
        // The photo is recycled after its page has been saved, since only the file and thumbnail
        // are kept.
        capturedBitmap = null
        correctedBitmap?.recycle()
        correctedBitmap = null

        // 切换回预览模式 UI
        vBinding.ivPreview.setImageBitmap(null)
        vBinding.ivPreview.visibility = View.GONE
        vBinding.overlayView.clearCorners()
        vBinding.overlayView.editMode = false
        vBinding.btnConfirm.visibility = View.GONE
        vBinding.btnRetake.visibility = View.GONE
        vBinding.bottomActionBar.visibility = View.GONE
        // Re-enables the confirm button that onConfirmClick disabled.
        vBinding.btnConfirm.isEnabled = true

        // 恢复预览 UI（重新设置 layout params）
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        vBinding.ivPreview.layoutParams = params
        vBinding.overlayView.layoutParams = params

        // Live-overlay callbacks are accepted again from this point.
        isPreviewMode = true
        vBinding.cameraContainer.visibility = View.VISIBLE
        vBinding.overlayView.visibility = View.VISIBLE
        vBinding.btnCapture.visibility = View.VISIBLE
        vBinding.tvHint.visibility = View.VISIBLE
        // 仅在有扫描结果时显示完成按钮
        vBinding.btnDone.visibility = if (scannedFilePaths.isEmpty()) View.GONE else View.VISIBLE

        // 重置闪光灯状态
        resetFlashButton()

        // 更新扫描预览
        updateScanPreview()

        // 重新启用摄像头分析（拍照后可能已被暂停）
        cameraManager?.setAnalysisEnabled(true)
    }

    /**
     * 保存 Bitmap 到文件
     */
    private fun saveBitmapToFile(bitmap: Bitmap): File? {
        return try {
            // getExternalFilesDir returns null when external storage is unavailable, in which case
            // cacheDir is used; a document_scan subfolder is created inside whichever directory is
            // chosen.
            val dir = getExternalFilesDir("document_scan") ?: cacheDir
            val scanDir = File(dir, "document_scan")
            if (!scanDir.exists()) scanDir.mkdirs()

            // The file name comes from the current time in milliseconds.
            val file = File(scanDir, "doc_${System.currentTimeMillis()}.jpg")
            // compressed 模式使用 JPEG 质量 60，其余使用 90
            val quality = if (scanOptions.sizeType == "compressed") 60 else 90
            // use closes the stream whether or not compress throws.
            FileOutputStream(file).use { fos: FileOutputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)
            }
            // Any exception, including failures to create the directory or open the file, is
            // logged and turned into null.
            file
        } catch (e: Exception) {
            XLog.e(TAG, "保存图片失败: ${e.message}")
            null
        }
    }

    /**
     * 缩小图片用于边缘检测（加速分析）
     */
    private fun scaleDownForAnalysis(bitmap: Bitmap): Bitmap {
        // Caps the longer side at 1200 px: a 4000x3000 photo gives scale 0.3 and becomes 1200x900;
        // a photo within 1200 on both sides is returned as the same instance.
        val maxSize = 1200
        val w = bitmap.width
        val h = bitmap.height
        if (w <= maxSize && h <= maxSize) {
            return bitmap
        }
        val scale = maxSize.toFloat() / maxOf(w, h)
        val newW = (w * scale).toInt()
        val newH = (h * scale).toInt()
        XLog.d(TAG, "拍照图缩放: ${w}x${h} → ${newW}x${newH}")
        // The true argument turns on bilinear filtering for the reduced copy.
        return Bitmap.createScaledBitmap(bitmap, newW, newH, true)
    }

    /**
     * 更新预览模式下的叠加层显示（角点 + 可信度）
     *
     * @param corners 摄像头帧坐标系角点（与 previewFrameW/H 基准相同）
     * @param confidence 置信度
     */
    private fun updatePreviewOverlay(corners: DocumentCorners?, confidence: Float) {
        // Checked again here because this runs as a posted runnable and can execute after
        // processCapture has already cleared isPreviewMode.
        if (!isPreviewMode) return
        // No detection in this frame clears the previous outline instead of leaving it on screen.
        if (corners == null) {
            vBinding.overlayView.clearCorners()
            return
        }
        val state = when {
            // The live threshold is 0.7, which is stricter than the 0.5 used after capture.
            confidence > 0.7f -> DocumentOverlayView.DetectionState.DETECTED
            else -> DocumentOverlayView.DetectionState.DETECTING
        }
        vBinding.overlayView.setDetectionState(state, confidence)
        val viewW = vBinding.overlayView.width
        val viewH = vBinding.overlayView.height
        // The detection state has already been set by this point, even when the corner mapping is
        // skipped because the view or frame size is still unknown.
        if (viewW == 0 || viewH == 0 || previewFrameW == 0 || previewFrameH == 0) return
        // 角点坐标来自预览帧，按 FIT_CENTER 映射到 View 的显示区域
        val mappedCorners = mapCornersFitCenter(corners, previewFrameW, previewFrameH, viewW, viewH)
        vBinding.overlayView.setCorners(mappedCorners)
    }

    /**
     * 更新扫描预览区域（缩略图 + 页数）
     *
     * @param newThumbnail 新生成的缩略图，为 null 时仅更新页数
     */
    private fun updateScanPreview(newThumbnail: Bitmap? = null) {
        // 回收旧缩略图，避免内存泄漏
        if (newThumbnail != null) {
            // The old thumbnail is recycled only when a new one replaces it; a call without an
            // argument keeps the current one.
            thumbnailBitmap?.recycle()
            thumbnailBitmap = newThumbnail
        }

        // With no pages, the preview strip is hidden and nothing else is updated.
        if (scannedFilePaths.isEmpty()) {
            vBinding.scanPreviewContainer.visibility = View.GONE
            return
        }
        vBinding.scanPreviewContainer.visibility = View.VISIBLE

        // 有缩略图时更新显示
        if (newThumbnail != null || thumbnailBitmap != null) {
            // Shows the most recent page's thumbnail.
            vBinding.ivThumbnail.setImageBitmap(thumbnailBitmap)
        }

        // Shows the number of pages scanned so far.
        vBinding.tvScanCount.text = scannedFilePaths.size.toString()
    }

    /**
     * Keeps the screen on while this activity is showing.
     */
    override fun isKeepScreenOn(): Boolean = true

    /**
     * Returns null, so no status view is provided for this page.
     */
    override val statusView: View?
        get() = null

    /**
     * Options are read before any listener is set or the camera starts, so maxNum and sizeType are
     * in place for every later step; a missing extra falls back to the default ScanOptions.
     */
    override fun bindView() {
        // 解析扫描配置（始终非 null，默认构造确保 maxNum 等字段有效）
        scanOptions = intent?.getParcelableExtra<ScanOptions>("document_scan_options") ?: ScanOptions()

        // 有已扫描内容时弹出确认对话框，避免误操作丢失扫描结果
        vBinding.ivClose.setOnClickListener {
            // The confirmation dialog appears only when at least one page would be lost; otherwise
            // the activity closes at once.
            if (scannedFilePaths.isNotEmpty()) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("放弃已扫描内容？")
                builder.setMessage(
                    TranslateUtil.translate("已扫描 ") + "${scannedFilePaths.size}" +
                            TranslateUtil.translate(" 页，关闭后将丢失所有扫描结果")
                )
                builder.setPositiveButton("放弃") { _, _ -> finish() }
                // A null listener just dismisses the dialog, so scanning goes on.
                builder.setNegativeButton("继续扫描", null)
                builder.create().show()
            } else {
                finish()
            }
        }
        vBinding.btnConfirm.setOnClickListener { onConfirmClick() }
        vBinding.btnRetake.setOnClickListener { onRetakeClick() }
        vBinding.btnCapture.setOnClickListener { onCaptureClick() }
        vBinding.btnDone.setOnClickListener { onDoneClick() }
        vBinding.ivFlash.setOnClickListener { onFlashClick() }

        // Starting the camera comes last, after every button already has its handler.
        checkCameraPermissionAndStart()
    }

    /**
     * 缩略图 Bitmap 引用，用于页面销毁时回收
     */
    private var thumbnailBitmap: Bitmap? = null

    /**
     * 返回扫描结果
     */
    private fun finishWithResult() {
        // toList copies the list, so the result holds the pages as they are at this moment;
        // success is always true on this path.
        val result = DocumentScanResult(
            success = true,
            filePaths = scannedFilePaths.toList()
        )
        val resultIntent = Intent().apply {
            // The result is returned under the document_scan_result key with RESULT_OK.
            putExtra("document_scan_result", result)
        }
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Releases every bitmap this class still holds, stops the camera manager and frees the
     * FairScan detector's memory.
     */
    override fun onDestroy() {
        super.onDestroy()
        capturedBitmap?.recycle()
        capturedBitmap = null
        correctedBitmap?.recycle()
        correctedBitmap = null
        thumbnailBitmap?.recycle()
        thumbnailBitmap = null
        cameraManager?.release()
        cameraManager = null
        // 释放 FairScan 语义分割模块内存
        FairScanDocumentDetector.release()
    }
}
