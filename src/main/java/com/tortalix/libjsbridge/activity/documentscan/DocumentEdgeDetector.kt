/*
 * Finds the four corners of a document in a camera Y plane or a bitmap using OpenCV. Each entry
 * point first calls init to make sure the native library works. It then builds a grayscale Mat
 * whose shorter side is at most 1200 pixels and applies CLAHE. Detectors run in a fixed order
 * (border flood fill, Sobel gradient, adaptive threshold, Canny) until one returns non-null. Flood
 * fill goes through extractCornersFromMask and the caller scales its corners back up; the other
 * three go through findBestQuad, which scales them itself. The only shared state is the
 * initialized flag, and every native Mat is released in finally blocks or on each return path.
 */
package com.tortalix.libjsbridge.activity.documentscan

import android.graphics.Bitmap
import com.tortalix.libbase.base.log.XLog
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc
import org.opencv.core.CvType
import org.opencv.core.MatOfPoint
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.Rect
import org.opencv.core.Scalar
import org.opencv.core.Size

/**
 * OpenCV 文档边缘检测工具类
 *
 * 支持 YUV / Bitmap 两种输入模式，多方法级联检测边缘。
 */
object DocumentEdgeDetector {

    private const val TAG = "DocEdgeDetector"

    /**
     * Upper limit for the shorter image side during analysis, and images are only ever shrunk. For
     * example, 3000x4000 becomes 1200x1600 at scale 0.4, while a 1080x1920 frame stays at scale
     * 1.0.
     */
    private const val MAX_ANALYSIS_SIDE = 1200

    /** 最小轮廓面积（占图像总面积比例） */
    private const val MIN_CONTOUR_AREA_RATIO = 0.02

    // ---- OpenCV 初始化 ----

    private var initialized = false

    /** 检测结果 */
    data class DetectionResult(val corners: DocumentCorners, val edgeQuality: Float)

    /**
     * Loads the native library and proves it works by allocating a 3x3 Mat. initialized is set
     * only after that test passes, so later calls return early. A failed call leaves the flag
     * false, and the next call retries the whole sequence. Every load or native failure ends in
     * false rather than an exception.
     */
    fun init(): Boolean {
        if (initialized) return true

        try {
            // 方案1: 尝试 System.loadLibrary
            var loaded = true
            // A null line.separator makes the !! throw. This outer catch turns that into loaded =
            // false, so the second loadLibrary attempt below still runs.
            try {
                try {
                    System.loadLibrary("opencv_java4")
                } catch (e: UnsatisfiedLinkError) {
                    e.printStackTrace()
                    loaded = false
                }
                if (loaded) {
                    val separator = System.getProperty("line.separator")
                    // 仅遍历构建信息，不做处理
                    for (line in Core.getBuildInformation().split(separator!!)) {
                    }
                }
            } catch (e: Exception) {
                XLog.e(TAG, "OpenCVLoader.initDebug 异常: ${e.javaClass.simpleName}: ${e.message}")
                loaded = false
            }

            // 方案2: 再次显式 loadLibrary
            if (!loaded) {
                // This catch takes Throwable, so an UnsatisfiedLinkError on the second attempt
                // ends init with false instead of escaping.
                try {
                    System.loadLibrary("opencv_java4")
                } catch (e: Throwable) {
                    XLog.e(TAG, "loadLibrary 也失败: ${e.message}")
                    return false
                }
            }

            // 最终验证: 测试 native 调用真正可用
            val testMat = Mat(3, 3, CvType.CV_8UC1)
            if (!testMat.empty()) {
                testMat.release()
                initialized = true
                XLog.d(TAG, "OpenCV 初始化成功（native 验证通过）")
                return true
            }
            XLog.e(TAG, "OpenCV native 验证失败: Mat 为空")
            return false
        } catch (e: Exception) {
            XLog.e(TAG, "OpenCV 初始化异常: ${e.javaClass.simpleName}: ${e.message}")
            return false
        }
    }

    // ---- 公开 API ----

    /**
     * 从 Bitmap 检测文档四角边缘。
     * @param bitmap 输入位图
     * @return 四角坐标（原图坐标系），失败返回 null
     */
    fun detectEdges(bitmap: Bitmap): DocumentCorners? {
        // Without the native library the caller gets null here, not the full-frame fallback that
        // is returned further down.
        if (!init()) return null

        val origW = bitmap.width
        val origH = bitmap.height
        XLog.d(TAG, "开始检测, 原图=${origW}x${origH}")

        val minDim = Math.min(origW, origH)
        // Example: 2400x3200 gives minDim 2400, scale 1200/2400 = 0.5 and a 1200x1600 analysis
        // bitmap.
        val scale = if (minDim > MAX_ANALYSIS_SIDE) MAX_ANALYSIS_SIDE.toDouble() / minDim else 1.0
        val scaledW = (origW * scale).toInt()
        val scaledH = (origH * scale).toInt()

        // At scale 1.0 the caller's bitmap is used directly. The finally block recycles only a
        // bitmap created here.
        val scaledBitmap = if (scale < 1.0) {
            Bitmap.createScaledBitmap(bitmap, scaledW, scaledH, true)
        } else {
            bitmap
        }

        var mat: Mat? = null
        var grayMat: Mat? = null
        var enhanced: Mat? = null
        try {
            mat = Mat()
            grayMat = Mat()
            enhanced = Mat()
            Utils.bitmapToMat(scaledBitmap, mat)
            // bitmapToMat produces a four-channel RGBA Mat, hence the RGBA2GRAY conversion.
            Imgproc.cvtColor(mat, grayMat, Imgproc.COLOR_RGBA2GRAY)

            applyCLAHE(grayMat, enhanced)

            XLog.d(TAG, "CLAHE 增强完成: ${enhanced.cols()}x${enhanced.rows()}")

            // 方法1: 洪泛填充
            val floodFillResult = detectWithFloodFill(grayMat, scale, scaledW, scaledH)
            // Flood fill gets the gray image without CLAHE, and its corners come back in scaled
            // coordinates. They are multiplied by 1/scale: at scale 0.4, x = 600 becomes 1500.
            if (floodFillResult != null) {
                XLog.d(TAG, "洪泛填充检测成功")
                // 洪泛填充结果为降采样图坐标，需转回原图坐标
                return scaleCorners(floodFillResult.corners, 1.0 / scale)
            }

            // 方法2: Sobel 梯度
            val sobelResult = detectWithSobelGradient(enhanced, scale, scaledW, scaledH)
            // Sobel, adaptive threshold and Canny results have already been multiplied by 1/scale
            // inside findBestQuad, so they are returned unchanged. allowBoundingRect stays true in
            // these calls, so a failed quad fit can still return the largest contour's bounding
            // box.
            if (sobelResult != null) {
                XLog.d(TAG, "Sobel 梯度检测成功")
                return sobelResult.corners
            }

            // 方法3: 自适应阈值
            val adaptiveResult = detectWithAdaptiveThreshold(enhanced, scale, scaledW, scaledH)
            if (adaptiveResult != null) {
                XLog.d(TAG, "自适应阈值检测成功")
                return adaptiveResult.corners
            }

            // 方法4: Canny（安全网）
            val cannyResult = detectWithCanny(enhanced, scale, scaledW, scaledH)
            if (cannyResult != null) {
                XLog.d(TAG, "Canny 检测成功")
                return cannyResult.corners
            }

            // Reached only when all four detectors return null. Unlike detectFromYuv, the full
            // original frame is returned instead of null.
            XLog.d(TAG, "未检测到四边形，返回全图矩形")
            return fullRect(origW, origH)

        } catch (e: Exception) {
            XLog.e(TAG, "边缘检测异常: ${e.javaClass.simpleName}: ${e.message}")
            return null
        } finally {
            runCatching { mat?.release() }
            runCatching { grayMat?.release() }
            runCatching { enhanced?.release() }
            // The identity check keeps the caller's bitmap from being recycled.
            if (scale < 1.0 && scaledBitmap !== bitmap) {
                scaledBitmap.recycle()
            }
        }
    }

    /**
     * 从 YUV Y 平面检测边缘。
     * @param yPlaneBytes Y 平面原始字节
     * @param rowStride Y 平面行步长（含 padding）
     * @param width 图像宽度
     * @param height 图像高度
     * @param rotation 需要旋转的角度 (0/90/180/270)
     * @return 检测结果，失败返回 null
     */
    fun detectFromYuv(
        yPlaneBytes: ByteArray,
        rowStride: Int,
        width: Int,
        height: Int,
        rotation: Int
    ): DetectionResult? {
        // Returns null, not a full-frame rectangle, when nothing is found. Corners are in pixels
        // of the rotated frame at full resolution.
        if (!init()) {
            XLog.e(TAG, "detectFromYuv: OpenCV 未初始化")
            return null
        }

        // 1. Y 字节 → Mat，逐行拷贝去掉 stride padding
        val yMat = Mat(height, width, CvType.CV_8UC1)

        try {
            // With padded rows, each of the height rows copies width bytes starting at row *
            // rowStride. For example, width 1920 with rowStride 1984 reads row 2 from offset 3968.
            // The last byte read is at (height - 1) * rowStride + width - 1.
            if (rowStride == width) {
                yMat.put(0, 0, yPlaneBytes)
            } else {
                for (row in 0 until height) {
                    yMat.put(row, 0, yPlaneBytes, row * rowStride, width)
                }
            }

            // 2. 按 rotation 旋转
            val rotCode = when (rotation) {
                90 -> Core.ROTATE_90_COUNTERCLOCKWISE
                180 -> Core.ROTATE_180
                270 -> Core.ROTATE_90_CLOCKWISE
                else -> -1
            }
            // After rotation yMat is released at once; the finally block releases it again on its
            // own.
            val rotated = if (rotation != 0 && rotCode >= 0) {
                Mat().also {
                    Core.rotate(yMat, it, rotCode)
                    yMat.release()
                }
            } else {
                yMat
            }

            // 3. 降采样
            val minDim = Math.min(rotated.cols(), rotated.rows())
            // Same rule as in detectEdges. A rotated 4000x3000 frame gets scale 0.4 and is resized
            // to 1600x1200; a 1080x1920 frame is used as is.
            val scale = if (minDim > MAX_ANALYSIS_SIDE) {
                MAX_ANALYSIS_SIDE.toDouble() / minDim
            } else 1.0

            val scaledMat: Mat
            if (scale < 1.0) {
                scaledMat = Mat()
                Imgproc.resize(
                    rotated, scaledMat,
                    Size((rotated.cols() * scale).toInt().toDouble(), (rotated.rows() * scale).toInt().toDouble())
                )
                // The `!== yMat` checks here and below stop the method from calling release() on yMat,
                // which the finally block always does.
                if (rotated !== yMat) rotated.release()
            } else {
                scaledMat = rotated
            }

            // Applied only to flood fill corners, because the other detectors scale inside
            // findBestQuad.
            val invScale = 1.0 / scale

            // 4. 增强: CLAHE
            val savedGray = scaledMat.clone()
            val enhancedMat = Mat()
            // CLAHE writes into enhancedMat, so scaledMat keeps the unenhanced gray image that the
            // Canny step later reads. savedGray is a separate copy handed to flood fill.
            applyCLAHE(scaledMat, enhancedMat)

            // 5. 边缘检测 — 洪泛填充 → Sobel → 自适应阈值 → Canny
            val floodFillResult = detectWithFloodFill(savedGray, scale, enhancedMat.cols(), enhancedMat.rows())
            // Each return path releases the Mats created here. scaledMat is released only when it
            // is not yMat, because finally releases yMat.
            if (floodFillResult != null) {
                val result = scaleCorners(floodFillResult.corners, invScale)
                XLog.d(TAG, "YUV检测→洪泛填充: scale=${String.format("%.3f", scale)}, invScale=${String.format("%.3f", invScale)}, finalTL=(${String.format("%.0f", result.topLeft.x)},${String.format("%.0f", result.topLeft.y)})")
                runCatching { savedGray.release() }
                runCatching { enhancedMat.release() }
                if (scaledMat !== yMat) runCatching { scaledMat.release() }
                return DetectionResult(result, floodFillResult.edgeQuality)
            }
            runCatching { savedGray.release() }

            // findBestQuad 已返回原图坐标，无需再次缩放
            val sobelResult = detectWithSobelGradient(enhancedMat, scale, enhancedMat.cols(), enhancedMat.rows(), allowBoundingRect = false)
            // allowBoundingRect is false for every detector in this method. A frame where no
            // contour fits a valid quadrilateral therefore yields null instead of a bounding box.
            if (sobelResult != null) {
                val result = sobelResult.corners
                XLog.d(TAG, "YUV检测→Sobel梯度: scale=${String.format("%.3f", invScale)}, finalTL=(${String.format("%.0f", result.topLeft.x)},${String.format("%.0f", result.topLeft.y)})")
                runCatching { enhancedMat.release() }
                if (scaledMat !== yMat) runCatching { scaledMat.release() }
                return DetectionResult(result, sobelResult.edgeQuality)
            }

            val adaptiveResult = detectWithAdaptiveThreshold(enhancedMat, scale, enhancedMat.cols(), enhancedMat.rows(), allowBoundingRect = false)
            runCatching { enhancedMat.release() }
            if (adaptiveResult != null) {
                if (scaledMat !== yMat) runCatching { scaledMat.release() }
                return DetectionResult(adaptiveResult.corners, adaptiveResult.edgeQuality)
            }

            // Canny works on scaledMat, the image without CLAHE. detectEdges instead passes the
            // enhanced image.
            val cannyResult = detectWithCanny(scaledMat, scale, scaledMat.cols(), scaledMat.rows(), allowBoundingRect = false)
            if (scaledMat !== yMat) runCatching { scaledMat.release() }
            if (cannyResult != null) {
                return DetectionResult(cannyResult.corners, cannyResult.edgeQuality)
            }

            XLog.d(TAG, "YUV检测: 全部方法失败, scale=${String.format("%.3f", scale)}, dims=${enhancedMat.cols()}x${enhancedMat.rows()}")
            return null
        } catch (e: Exception) {
            XLog.e(TAG, "YUV检测异常: ${e.javaClass.simpleName}: ${e.message}")
            return null
        } finally {
            // Runs on every path, including after an exception. When no rotation or resize
            // happened, yMat is the same Mat as rotated and scaledMat.
            runCatching { yMat.release() }
        }
    }

    /**
     * 从文档掩模中提取四角坐标。
     *
     * 对掩模做形态学处理后查找最大外部轮廓，多级容差逼近四边形，
     * 无法逼近时降级为外接矩形。
     *
     * @param mask 文档掩模
     * @return 文档四边形角点，失败返回 null
     */
    fun extractCornersFromMask(mask: Mat): DocumentCorners? {
        // Corners are returned in mask pixel coordinates with no scaling. Calling init here lets
        // callers use this method on its own.
        if (!init()) return null

        // Basis for the 2% minimum. A 1200x1600 mask rejects a largest contour under 38,400 pixels
        // of area.
        val maskArea = mask.cols().toDouble() * mask.rows()

        var containerMat: Mat? = null
        val contours = mutableListOf<MatOfPoint>()
        var hierarchy: Mat? = null

        try {
            // ---- 形态学预处理 ----
            containerMat = Mat()
            hierarchy = Mat()

            // 开运算去除噪点
            var kernel = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, Size(5.0, 5.0))
            // Opening with a 5x5 ellipse removes specks smaller than the kernel. Then closing
            // twice with a 7x7 rectangle fills gaps, in place on containerMat, so the input mask
            // is never modified.
            Imgproc.morphologyEx(
                mask, containerMat,
                Imgproc.MORPH_OPEN,
                kernel, Point(-1.0, -1.0), 1
            )
            kernel.release()

            // 闭运算填充空洞、平滑边界
            kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, Size(7.0, 7.0))
            Imgproc.morphologyEx(
                containerMat, containerMat,
                Imgproc.MORPH_CLOSE,
                kernel, Point(-1.0, -1.0), 2
            )
            kernel.release()

            // 外部轮廓查找（只取最外层轮廓）
            Imgproc.findContours(
                containerMat, contours, hierarchy,
                Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE
            )
            hierarchy.release()

            if (contours.isEmpty()) {
                XLog.d(TAG, "mask 轮廓提取：无轮廓")
                return null
            }

            // ---- 筛选最大轮廓 ----
            val sorted = contours.filter { it.rows() >= 3 }
                .sortedByDescending { Imgproc.contourArea(it) }

            // Contours with fewer than three points are dropped. If none remain, the result is
            // null.
            val largest = sorted.firstOrNull() ?: return null
            val area = Imgproc.contourArea(largest)

            // 过滤过小轮廓（< 2% 图像面积）
            if (area < MIN_CONTOUR_AREA_RATIO * maskArea) {
                XLog.d(TAG, "mask 最大轮廓面积过小: ${(area / maskArea * 100).toInt()}%")
                return null
            }

            // ---- 逼近四边形（多级容差渐进尝试） ----
            val mop2f = MatOfPoint2f(*largest.toArray())
            // The perimeter sets the approximation tolerance: eps 0.02 on a 5,600-pixel perimeter
            // allows 112 pixels of deviation. Each later eps loosens it until a valid four-point
            // shape appears.
            val peri = Imgproc.arcLength(mop2f, true)
            mop2f.release()

            for (eps in doubleArrayOf(0.02, 0.04, 0.06, 0.08)) {
                val input = MatOfPoint2f(*largest.toArray())
                val approx = MatOfPoint2f()
                Imgproc.approxPolyDP(input, approx, eps * peri, true)
                input.release()

                val approxPoints = approx.toArray()
                approx.release()

                // Accepts only four-point fits whose every corner angle lies between 10 and 170
                // degrees. orderCorners then returns them as top-left, top-right, bottom-right,
                // bottom-left.
                if (approxPoints.size == 4 && isValidQuadrilateral(approxPoints)) {
                    val ordered = orderCorners(approxPoints)
                    XLog.d(TAG, "mask 四边形提取成功 (eps=$eps)")
                    return DocumentCorners(
                        DocumentCorner(ordered[0].x.toFloat(), ordered[0].y.toFloat()),
                        DocumentCorner(ordered[1].x.toFloat(), ordered[1].y.toFloat()),
                        DocumentCorner(ordered[2].x.toFloat(), ordered[2].y.toFloat()),
                        DocumentCorner(ordered[3].x.toFloat(), ordered[3].y.toFloat())
                    )
                }
            }

            // 降级：外接矩形
            val rect = Imgproc.boundingRect(largest)
            // When no tolerance gives a valid quadrilateral, the axis-aligned box of the largest
            // contour is returned. A contour that passed the area check therefore always yields
            // corners.
            XLog.d(TAG, "mask 无法近似四边形，降级为外接矩形")
            return DocumentCorners(
                DocumentCorner(rect.x.toFloat(), rect.y.toFloat()),
                DocumentCorner((rect.x + rect.width).toFloat(), rect.y.toFloat()),
                DocumentCorner((rect.x + rect.width).toFloat(), (rect.y + rect.height).toFloat()),
                DocumentCorner(rect.x.toFloat(), (rect.y + rect.height).toFloat())
            )

        } catch (e: Exception) {
            XLog.e(TAG, "mask 角点提取异常: ${e.message}")
            return null
        } finally {
            runCatching { containerMat?.release() }
            // findContours fills this list, and each entry is released here on success and failure
            // alike.
            for (c in contours) runCatching { c.release() }
        }
    }

    // ---- 内部检测方法 ----

    data class RawDetection(val corners: DocumentCorners, val edgeQuality: Float)

    /**
     * Tries three Canny threshold pairs, from most to least sensitive, on a bilateral-filtered
     * copy. Edges are dilated twice with a 5x5 rectangle so gaps close before contours are found.
     * RETR_LIST also returns inner contours, unlike the other detectors. origW and origH are the
     * analysed image's size, so totalArea is in scaled pixels, and the first pair for which
     * findBestQuad succeeds wins.
     */
    private fun detectWithCanny(
        gray: Mat,
        scale: Double,
        origW: Int,
        origH: Int,
        allowBoundingRect: Boolean = true
    ): RawDetection? {
        val blurred = Mat()
        val edges = Mat()
        val closed = Mat()
        val totalArea = origW.toDouble() * origH

        try {
            Imgproc.bilateralFilter(gray, blurred, 7, 50.0, 50.0)

            val thresholds = listOf(30.0 to 100.0, 50.0 to 150.0, 70.0 to 200.0)
            for ((low, high) in thresholds) {
                Imgproc.Canny(blurred, edges, low, high)

                val kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, Size(5.0, 5.0))
                Imgproc.dilate(edges, closed, kernel, Point(-1.0, -1.0), 2)
                kernel.release()

                val contours = mutableListOf<MatOfPoint>()
                val hierarchy = Mat()
                Imgproc.findContours(closed, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE)
                hierarchy.release()

                // findBestQuad copies coordinates into its result, so the contours can be released
                // right after. The log below reads only the list size.
                val result = findBestQuad(contours, totalArea, scale, allowBoundingRect)
                contours.forEach { runCatching { it.release() } }
                if (result != null) {
                    XLog.d(TAG, "Canny low=$low high=$high 成功, 轮廓数=${contours.size}")
                    return result
                }
            }
            return null
        } finally {
            runCatching { blurred.release() }
            runCatching { edges.release() }
            runCatching { closed.release() }
        }
    }

    /**
     * Equalizes the histogram, then binarizes with a Gaussian-weighted local threshold. Each pixel
     * is compared with its weighted neighbourhood mean minus 10, first over 51-pixel and then
     * 31-pixel blocks; both are odd, as adaptiveThreshold requires. One 5x5 dilation thickens the
     * result, and external contours go to findBestQuad; the first block size that yields a quad
     * wins.
     */
    private fun detectWithAdaptiveThreshold(
        gray: Mat,
        scale: Double,
        origW: Int,
        origH: Int,
        allowBoundingRect: Boolean = true
    ): RawDetection? {
        val normalized = Mat()
        val binary = Mat()
        val processed = Mat()
        val totalArea = origW.toDouble() * origH

        try {
            Imgproc.equalizeHist(gray, normalized)

            for (blockSize in intArrayOf(51, 31)) {
                Imgproc.adaptiveThreshold(normalized, binary, 255.0, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, blockSize, 10.0)

                val kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, Size(5.0, 5.0))
                Imgproc.dilate(binary, processed, kernel)
                kernel.release()

                val contours = mutableListOf<MatOfPoint>()
                val hierarchy = Mat()
                Imgproc.findContours(processed, contours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE)
                hierarchy.release()

                val result = findBestQuad(contours, totalArea, scale, allowBoundingRect)
                contours.forEach { runCatching { it.release() } }
                if (result != null) {
                    XLog.d(TAG, "自适应阈值 blockSize=$blockSize 成功, 轮廓数=${contours.size}")
                    return result
                }
            }
            return null
        } finally {
            runCatching { normalized.release() }
            runCatching { binary.release() }
            runCatching { processed.release() }
        }
    }

    /**
     * 洪泛填充边缘检测：从图像四角及四边中点泛洪填充灰度相似区域来识别背景，
     * 反推文档轮廓。返回坐标为输入图像坐标系。
     */
    private fun detectWithFloodFill(
        original: Mat,
        scale: Double,
        origW: Int,
        origH: Int
    ): RawDetection? {
        // Border seeds grow into every 4-connected pixel whose gray value is within 30 of an
        // already filled neighbour, which marks background in backgroundMask. Inverting gives the
        // document mask, which is cleaned, checked for size and passed to extractCornersFromMask.
        // Corners stay in the coordinates of original, so callers rescale them.
        val gray = Mat()
        val backgroundMask = Mat()
        val docMask = Mat()
        val totalArea = origW.toDouble() * origH

        try {
            // 轻度模糊降噪
            Imgproc.bilateralFilter(original, gray, 5, 30.0, 30.0)

            // 泛洪掩模清零
            backgroundMask.setTo(Scalar(0.0))

            val newVal = Scalar(255.0)
            val lo = Scalar(30.0)
            val hi = Scalar(30.0)

            // 从四角及四边中点开始泛洪填充，标记外围背景
            val seeds = listOf(
                Point(2.0, 2.0),
                Point((origW - 3).toDouble(), 2.0),
                Point(2.0, (origH - 3).toDouble()),
                Point((origW - 3).toDouble(), (origH - 3).toDouble()),
                Point((origW / 2.0), 2.0),
                Point((origW / 2.0), (origH - 3).toDouble()),
                Point(2.0, (origH / 2.0)),
                Point((origW - 3).toDouble(), (origH / 2.0))
            )

            // Seeds sit 2 pixels inside each corner and at each edge midpoint; for 1200x1600 these
            // include (2,2), (1197,2), (600,2) and (2,800). FLOODFILL_MASK_ONLY leaves gray
            // untouched, and 255 in bits 8 to 15 of the flags is the value written into the mask.
            for (seed in seeds) {
                Imgproc.floodFill(
                    gray, backgroundMask, seed, newVal, Rect(), lo, hi, 4 or Imgproc.FLOODFILL_MASK_ONLY or (255 shl 8)
                )
            }

            // 反转掩模：背景=0 → 文档区域=255
            Core.bitwise_not(backgroundMask, backgroundMask)

            // 开运算去除噪点 + 闭运算填充小空洞
            val kernel = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, Size(5.0, 5.0))
            Imgproc.morphologyEx(
                backgroundMask, docMask,
                Imgproc.MORPH_OPEN,
                kernel, Point(-1.0, -1.0), 1
            )
            kernel.release()
            val closeKernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, Size(7.0, 7.0))
            Imgproc.morphologyEx(
                docMask, docMask,
                Imgproc.MORPH_CLOSE,
                closeKernel, Point(-1.0, -1.0), 2
            )
            closeKernel.release()

            // 检查泛洪结果是否合理 — 前景面积应在 3% ~ 80% 之间
            val foreground = Core.countNonZero(docMask).toDouble()
            // Foreground outside 3% to 80% of the image counts as failure. For 1200x1600
            // (1,920,000 pixels), between 57,600 and 1,536,000 nonzero pixels are accepted.
            val ratio = foreground / totalArea
            if (ratio < 0.03 || ratio > 0.80) {
                XLog.d(TAG, "洪泛填充: 前景占比 ${String.format("%.1f", ratio * 100)}% 超出合理范围")
                return null
            }

            // 从掩模提取四边形角点
            val corners = extractCornersFromMask(docMask) ?: run {
                XLog.d(TAG, "洪泛填充: extractCornersFromMask 返回 null")
                return null
            }

            // 计算质量分数
            val points = arrayOf(
                Point(corners.topLeft.x.toDouble(), corners.topLeft.y.toDouble()),
                Point(corners.topRight.x.toDouble(), corners.topRight.y.toDouble()),
                Point(corners.bottomRight.x.toDouble(), corners.bottomRight.y.toDouble()),
                Point(corners.bottomLeft.x.toDouble(), corners.bottomLeft.y.toDouble())
            )
            // foreground is passed as the contour area. fillRatio is therefore the quad's area
            // over the count of document pixels, capped at 1.
            val quality = computeEdgeQuality(points, foreground, computeQuadArea(points))

            XLog.d(
                TAG,
                "洪泛填充成功: 前景=${String.format("%.1f", ratio * 100)}%, quality=${String.format("%.2f", quality)}, " +
                "corners=[(${String.format("%.0f", corners.topLeft.x)},${String.format("%.0f", corners.topLeft.y)}), " +
                "(${String.format("%.0f", corners.topRight.x)},${String.format("%.0f", corners.topRight.y)}), " +
                "(${String.format("%.0f", corners.bottomRight.x)},${String.format("%.0f", corners.bottomRight.y)}), " +
                "(${String.format("%.0f", corners.bottomLeft.x)},${String.format("%.0f", corners.bottomLeft.y)})]"
            )

            return RawDetection(corners, quality)
        } catch (e: Exception) {
            XLog.d(TAG, "洪泛填充异常: ${e.message}")
            return null
        } finally {
            runCatching { gray.release() }
            runCatching { backgroundMask.release() }
            runCatching { docMask.release() }
        }
    }

    /**
     * Sobel 梯度边缘检测：对灰度图求 X/Y 方向梯度并合并，
     * 阈值化后通过轮廓近似四边形。
     */
    private fun detectWithSobelGradient(
        gray: Mat,
        scale: Double,
        origW: Int,
        origH: Int,
        allowBoundingRect: Boolean = true
    ): RawDetection? {
        // Sums the absolute X and Y derivatives of a 5x5 Gaussian-blurred image into an 8-bit
        // magnitude, where add saturates at 255. Otsu picks the threshold from the histogram, so
        // the 0.0 argument has no effect. A 3x3 erosion removes thin responses, a 5x5 dilation
        // thickens what remains, and external contours go to findBestQuad.
        val blurred = Mat()
        val gradX = Mat()
        val gradY = Mat()
        val absGradX = Mat()
        val absGradY = Mat()
        val magnitude = Mat()
        val thresh = Mat()
        val totalArea = origW.toDouble() * origH

        try {
            // 模糊降噪
            Imgproc.GaussianBlur(gray, blurred, Size(5.0, 5.0), 0.0)

            // Sobel X / Y 方向梯度
            Imgproc.Sobel(blurred, gradX, CvType.CV_16S, 1, 0)
            Imgproc.Sobel(blurred, gradY, CvType.CV_16S, 0, 1)

            // 合并 X / Y 梯度后阈值化
            Core.convertScaleAbs(gradX, absGradX)
            Core.convertScaleAbs(gradY, absGradY)
            Core.add(absGradX, absGradY, magnitude)
            Imgproc.threshold(magnitude, thresh, 0.0, 255.0, Imgproc.THRESH_OTSU)

            // 形态学处理连接断裂的边缘
            val kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, Size(3.0, 3.0))
            Imgproc.erode(thresh, thresh, kernel)
            kernel.release()

            // 加粗边缘
            val dilateKernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, Size(5.0, 5.0))
            Imgproc.dilate(thresh, thresh, dilateKernel)
            dilateKernel.release()

            val contours = mutableListOf<MatOfPoint>()
            val hierarchy = Mat()
            Imgproc.findContours(thresh, contours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE)
            hierarchy.release()

            XLog.d(TAG, "Sobel 梯度: 轮廓数=${contours.size}")

            // Contours are released only after findBestQuad has copied their coordinates, so the
            // returned result is unaffected.
            return findBestQuad(contours, totalArea, scale, allowBoundingRect).also {
                contours.forEach { c -> runCatching { c.release() } }
                if (it != null) {
                    XLog.d(TAG, "Sobel 梯度检测成功, quality=${it.edgeQuality}")
                }
            }
        } finally {
            runCatching { blurred.release() }
            runCatching { gradX.release() }
            runCatching { gradY.release() }
            runCatching { absGradX.release() }
            runCatching { absGradY.release() }
            runCatching { magnitude.release() }
            runCatching { thresh.release() }
        }
    }

    /**
     * Examines at most the ten largest contours that have three or more points, biggest first. A
     * contour must cover 2% to 90% of totalArea. Because the list is sorted, the first one under
     * 2% ends the loop, while one over 90% is only skipped. For 1200x1600, totalArea 1,920,000
     * gives bounds of 38,400 and 1,728,000.
     */
    private fun findBestQuad(
        contours: List<MatOfPoint>,
        totalArea: Double,
        scale: Double,
        allowBoundingRect: Boolean = true
    ): RawDetection? {
        val minArea = totalArea * MIN_CONTOUR_AREA_RATIO
        val maxArea = totalArea * 0.9
        val invScale = 1.0 / scale

        val sorted = contours
            .filter { it.rows() >= 3 }
            .sortedByDescending { Imgproc.contourArea(it) }
            .take(10)

        for (contour in sorted) {
            try {
                val area = Imgproc.contourArea(contour)
                if (area < minArea) break
                if (area > maxArea) continue

                val mop2f = MatOfPoint2f(*contour.toArray())
                val peri = Imgproc.arcLength(mop2f, true)
                mop2f.release()

                // Tolerance grows from 2% to 8% of the contour's perimeter. The first four-point
                // fit that passes the angle test and covers at least 5% of totalArea (96,000 for
                // 1200x1600) is returned. A four-point fit that fails either test moves on to the
                // next eps.
                for (eps in doubleArrayOf(0.02, 0.04, 0.06, 0.08)) {
                    val input = MatOfPoint2f(*contour.toArray())
                    val approxResult = MatOfPoint2f()
                    Imgproc.approxPolyDP(input, approxResult, eps * peri, true)
                    input.release()
                    val approxArray = approxResult.toArray()
                    approxResult.release()

                    if (approxArray.size == 4) {
                        if (!isValidQuadrilateral(approxArray)) {
                            XLog.d(TAG, "四边形角度不合格: eps=$eps, pts=${approxArray.map { "(${String.format("%.0f", it.x)},${String.format("%.0f", it.y)})" }}")
                            continue
                        }
                        val ordered = orderCorners(approxArray)
                        val quadArea = computeQuadArea(ordered)
                        if (quadArea < totalArea * 0.05) continue

                        val quality = computeEdgeQuality(ordered, area, quadArea)

                        // Ordered points are multiplied by 1/scale, so at scale 0.4 a point at
                        // (300,400) is returned as (750,1000) in the original image.
                        val corners = DocumentCorners(
                            topLeft = DocumentCorner((ordered[0].x * invScale).toFloat(), (ordered[0].y * invScale).toFloat()),
                            topRight = DocumentCorner((ordered[1].x * invScale).toFloat(), (ordered[1].y * invScale).toFloat()),
                            bottomRight = DocumentCorner((ordered[2].x * invScale).toFloat(), (ordered[2].y * invScale).toFloat()),
                            bottomLeft = DocumentCorner((ordered[3].x * invScale).toFloat(), (ordered[3].y * invScale).toFloat())
                        )

                        return RawDetection(corners, quality)
                    }
                }
            } catch (e: Exception) {
                // An exception on one contour is logged, and the loop goes on to the next one.
                XLog.e(TAG, "轮廓处理异常: ${e.message}")
            }
        }

        // Uses the largest filtered contour even if it failed the area bounds, and gives it a
        // fixed quality of 0.3. With allowBoundingRect false or no contours, the result is null.
        if (allowBoundingRect && sorted.isNotEmpty()) {
            try {
                val rect = Imgproc.boundingRect(sorted.first())
                val corners = DocumentCorners(
                    topLeft = DocumentCorner((rect.x * invScale).toFloat(), (rect.y * invScale).toFloat()),
                    topRight = DocumentCorner(((rect.x + rect.width) * invScale).toFloat(), (rect.y * invScale).toFloat()),
                    bottomRight = DocumentCorner(((rect.x + rect.width) * invScale).toFloat(), ((rect.y + rect.height) * invScale).toFloat()),
                    bottomLeft = DocumentCorner((rect.x * invScale).toFloat(), ((rect.y + rect.height) * invScale).toFloat())
                )
                return RawDetection(corners, 0.3f)
            } catch (_: Exception) {}
        }

        return null
    }

    // ---- 兜底全图矩形 ----
    private fun fullRect(w: Int, h: Int) = DocumentCorners(
        DocumentCorner(0f, 0f),
        DocumentCorner(w.toFloat(), 0f),
        DocumentCorner(w.toFloat(), h.toFloat()),
        DocumentCorner(0f, h.toFloat())
    )

    // ---- 工具函数 ----

    private fun applyCLAHE(src: Mat, dst: Mat) {
        // Equalizes contrast tile by tile with clip limit 2.0 on an 8x8 grid, writing into dst and
        // leaving src unchanged.
        val clahe = Imgproc.createCLAHE(2.0, Size(8.0, 8.0))
        clahe.apply(src, dst)
    }

    /**
     * Measures the interior angle at each vertex between its two neighbours, so points must be in
     * polygon order. atan2 of the absolute cross product and the dot product gives 0 to 180
     * degrees. A rectangle's 90-degree corners pass; a vertex at 175 degrees, nearly straight,
     * fails.
     */
    private fun isValidQuadrilateral(corners: Array<Point>): Boolean {
        if (corners.size != 4) return false
        for (i in 0 until 4) {
            val p1 = corners[(i + 3) % 4]
            val p2 = corners[i]
            val p3 = corners[(i + 1) % 4]
            val v1x = p1.x - p2.x; val v1y = p1.y - p2.y
            val v2x = p3.x - p2.x; val v2y = p3.y - p2.y
            val cross = v1x * v2y - v1y * v2x
            val dot = v1x * v2x + v1y * v2y
            val angle = Math.toDegrees(Math.atan2(Math.abs(cross), dot))
            if (angle < 10.0 || angle > 170.0) return false
        }
        return true
    }

    /**
     * Score from 0 to 1 made of 0.4 times fill ratio, 0.35 times angle score and 0.25 times
     * symmetry. Corners must be ordered tl, tr, br, bl so that opposite sides pair up.
     */
    private fun computeEdgeQuality(corners: Array<Point>, contourArea: Double, quadArea: Double): Float {
        val fillRatio = if (contourArea > 0) (quadArea / contourArea).coerceIn(0.0, 1.0) else 0.0
        var angleDeviationSum = 0.0
        for (i in 0 until 4) {
            val p1 = corners[(i + 3) % 4]; val p2 = corners[i]; val p3 = corners[(i + 1) % 4]
            val v1x = p1.x - p2.x; val v1y = p1.y - p2.y
            val v2x = p3.x - p2.x; val v2y = p3.y - p2.y
            val cross = v1x * v2y - v1y * v2x
            val dot = v1x * v2x + v1y * v2y
            angleDeviationSum += Math.abs(Math.toDegrees(Math.atan2(Math.abs(cross), dot)) - 90.0)
        }
        val avgDeviation = angleDeviationSum / 4.0
        // Average deviation from 90 degrees maps linearly from 1 down to 0 over 0 to 45 degrees; 9
        // degrees gives 0.8.
        val angleScore = (1.0 - avgDeviation / 45.0).coerceIn(0.0, 1.0)
        fun dist(p1: Point, p2: Point) = Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y))
        val topW = dist(corners[0], corners[1]); val bottomW = dist(corners[3], corners[2])
        val leftH = dist(corners[0], corners[3]); val rightH = dist(corners[1], corners[2])
        val symW = if (Math.max(topW, bottomW) > 0) Math.min(topW, bottomW) / Math.max(topW, bottomW) else 0.0
        val symH = if (Math.max(leftH, rightH) > 0) Math.min(leftH, rightH) / Math.max(leftH, rightH) else 0.0
        // Each symmetry term is the shorter over the longer opposite side, so top 100 and bottom
        // 80 give 0.8. With fill 1.0, angle 0.8 and symmetry 0.9, the total is 0.4 + 0.28 + 0.225
        // = 0.905.
        val symmetryScore = (symW + symH) / 2.0
        return (symmetryScore * 0.25 + (angleScore * 0.35 + fillRatio * 0.4)).toFloat()
    }

    /**
     * Sorts by x + y: the smallest sum is top-left and the largest is bottom-right. Of the middle
     * two, the smaller y is top-right and the other bottom-left. For (10,10), (100,12), (98,150),
     * (8,140), the sums are 20, 112, 248 and 148. That gives tl (10,10), tr (100,12), br (98,150),
     * bl (8,140).
     */
    private fun orderCorners(corners: Array<Point>): Array<Point> {
        val sorted = corners.sortedBy { it.x + it.y }
        val tl = sorted[0]; val br = sorted[3]
        val tr = if (sorted[1].y > sorted[2].y) sorted[2] else sorted[1]
        val bl = if (sorted[1].y < sorted[2].y) sorted[2] else sorted[1]
        return arrayOf(tl, tr, br, bl)
    }

    /**
     * Shoelace formula over the points in order, halved. For (0,0), (4,0), (4,3), (0,3) the terms
     * add to 0 + 12 + 12 + 0 = 24, giving an area of 12.
     */
    private fun computeQuadArea(p: Array<Point>): Double {
        val x0 = p[0].x; val y0 = p[0].y; val x1 = p[1].x; val y1 = p[1].y
        val x2 = p[2].x; val y2 = p[2].y; val x3 = p[3].x; val y3 = p[3].y
        return Math.abs(x3 * y0 - x0 * y3 + (x2 * y3 - y2 * x3 + (x1 * y2 - y1 * x2 + (x0 * y1 - x1 * y0)))) * 0.5
    }

    /**
     * Converts a multi-channel input with BGR2GRAY or copies a single-channel one, then averages
     * four corner-patch means. The brightness is repeated in the first three channels, with 0 in
     * the fourth.
     */
    private fun sampleBackgroundCorners(mat: Mat): Scalar {
        val sampleMat = Mat()
        if (mat.channels() > 1) {
            Imgproc.cvtColor(mat, sampleMat, Imgproc.COLOR_BGR2GRAY)
        } else {
            mat.copyTo(sampleMat)
        }

        val brightnessValues = mutableListOf<Double>()
        // Samples four 5x5 patches flush with the image corners, so the image must be at least
        // 5x5. The four means are combined with average().
        val w = sampleMat.cols() - 5
        val h = sampleMat.rows() - 5
        // Patches start at the far edges minus 5, so for a 640x480 image they begin at x 0 and
        // 635, y 0 and 475.
        for (pt in listOf(Point(0.0, 0.0), Point(w.toDouble(), 0.0),
                          Point(0.0, h.toDouble()), Point(w.toDouble(), h.toDouble()))) {
            val roi = Mat(sampleMat, Rect(pt.x.toInt(), pt.y.toInt(), 5, 5))
            val mean = Core.mean(roi)
            brightnessValues.add(mean.`val`[0])
            roi.release()
        }
        val averageBrightness = brightnessValues.average()
        sampleMat.release()

        return Scalar(averageBrightness, averageBrightness, averageBrightness, 0.0)
    }

    /** 将缩放图坐标转换回原图坐标 */
    private fun scaleCorners(corners: DocumentCorners, invScale: Double) = DocumentCorners(
        topLeft = DocumentCorner((corners.topLeft.x * invScale).toFloat(), (corners.topLeft.y * invScale).toFloat()),
        topRight = DocumentCorner((corners.topRight.x * invScale).toFloat(), (corners.topRight.y * invScale).toFloat()),
        bottomRight = DocumentCorner((corners.bottomRight.x * invScale).toFloat(), (corners.bottomRight.y * invScale).toFloat()),
        bottomLeft = DocumentCorner((corners.bottomLeft.x * invScale).toFloat(), (corners.bottomLeft.y * invScale).toFloat())
    )
}
