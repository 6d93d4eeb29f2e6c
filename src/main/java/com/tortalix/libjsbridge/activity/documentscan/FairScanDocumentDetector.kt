/*
 * Runs a TFLite segmentation model on a bitmap to find a document's four corners. init must
 * succeed first: it maps the model asset into memory and builds a single-threaded interpreter.
 * detectEdges then scales the bitmap to 256×256 and normalizes it, runs inference, and thresholds
 * the per-pixel probabilities into a mask. It cleans the mask morphologically, scales it back to
 * the bitmap's size and passes it to DocumentEdgeDetector.extractCornersFromMask. init, detection
 * and release all hold inferenceLock, so release cannot close the interpreter during a run, and
 * any failure gives null.
 */
package com.tortalix.libjsbridge.activity.documentscan

import android.content.Context
import android.graphics.Bitmap
import com.tortalix.libbase.base.log.XLog
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc
import org.tensorflow.lite.Interpreter
import org.opencv.core.CvType
import org.opencv.core.Point
import org.opencv.core.Size

/**
 * 基于 FairScan 分割模型 (TFLite) 的文档检测器
 *
 * ## 模型信息
 * - 输入: 256×256 RGB, ImageNet 标准化
 * - 输出: 256×256 单通道
 */
object FairScanDocumentDetector {
    private const val TAG = "FairScanDocDetector"
    private const val INPUT_SIZE = 256
    private const val MODEL_FILE = "models/fairscan_segmentation.tflite"
    /**
     * Probabilities strictly above 0.5 become foreground; exactly 0.5 counts as background.
     */
    private const val PROB_THRESHOLD = 0.5f

    // ImageNet 标准化参数
    private val MEAN = floatArrayOf(0.485f, 0.456f, 0.406f)
    /**
     * Indexed R, G, B, matching the float order written in preprocess; a full red channel (255)
     * becomes (1.0 − 0.485) / 0.229 ≈ 2.249.
     */
    private val STD = floatArrayOf(0.229f, 0.224f, 0.225f)

    /**
     * Assigned only inside inferenceLock: set by a successful init, cleared by release.
     */
    @Volatile
    private var interpreter: Interpreter? = null

    @Volatile
    private var initSuccess = false

    /** 推理锁: 串行化模型加载、推理与释放 */
    private val inferenceLock = Any()

    /**
     * 初始化模型
     */
    fun init(context: Context): Boolean {
        synchronized(inferenceLock) {
            // A repeat call after a successful load returns at once; after a failure or release,
            // loading is tried again.
            if (initSuccess && interpreter != null) return true
            return try {

                // 加载模型文件
                val modelBuffer = loadModelFile(context)

                val options = Interpreter.Options().apply { numThreads = 1 }
                interpreter = Interpreter(modelBuffer, options)

                val inShape = interpreter?.getInputTensor(0)?.shape()
                val outShape = interpreter?.getOutputTensor(0)?.shape()

                XLog.d(
                    TAG,
                    "FairScan 模型加载成功 " +
                            "- 输入: ${inShape?.contentToString()}, 输出: ${outShape?.contentToString()}"
                )

                initSuccess = true
                true
            } catch (e: Exception) {
                // Any exception, such as a missing asset, yields false and leaves detection
                // returning null.
                XLog.e(TAG, "FairScan 模型加载失败: ${e.message}")
                initSuccess = false
                false
            }
        }
    }

    /**
     * 加载模型文件
     */
    private fun loadModelFile(context: Context): MappedByteBuffer {
        // openFd gives the asset's offset and length inside the package file, so only that slice
        // is mapped below.
        val fileDescriptor = context.assets.openFd(MODEL_FILE)
        val inputStream = FileInputStream(fileDescriptor.fileDescriptor)
        val fileChannel = inputStream.channel
        val startOffset = fileDescriptor.startOffset
        val declaredLength = fileDescriptor.declaredLength
        val result = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength)
        // A mapped buffer stays valid after its channel is closed, so the stream can be closed
        // before the buffer is returned.
        inputStream.close()
        return result
    }

    /**
     * 检测文档角点
     *
     * 线程安全 (synchronized)。
     */
    fun detectEdges(bitmap: Bitmap): DocumentCorners? {
        synchronized(inferenceLock) {
            return detectEdgesInternal(bitmap)
        }
    }

    private fun detectEdgesInternal(bitmap: Bitmap): DocumentCorners? {
        if (!initSuccess || interpreter == null) {
            XLog.d(TAG, "FairScan 未初始化，跳过")
            return null
        }

        val width = bitmap.width
        val height = bitmap.height
        XLog.d(TAG, "FairScan 检测输入: ${width}x${height}")

        return try {
            // 预处理: 缩放 + 标准化
            val inputBuffer = preprocess(bitmap)

            // 推理: 输出 [1, 256, 256, 1]
            val output = Array(1) { Array(INPUT_SIZE) { Array(INPUT_SIZE) { FloatArray(1) } } }
            // Interpreter.run returns Unit, so the elvis branch only runs when interpreter is
            // null.
            interpreter?.run(inputBuffer, output) ?: run {
                XLog.d(TAG, "FairScan 已释放，跳过")
                return null
            }

            // 二值化 → Mat
            val binaryMask = Mat(INPUT_SIZE, INPUT_SIZE, CvType.CV_8UC1)
            val maskPixels = ByteArray(INPUT_SIZE * INPUT_SIZE)
            for (y in 0 until INPUT_SIZE) {
                for (x in 0 until INPUT_SIZE) {
                    val prob = output[0][y][x][0]
                    // A byte of -1 is 0xFF, so foreground pixels are 255 in the CV_8UC1 mask.
                    maskPixels[y * INPUT_SIZE + x] = if (prob > PROB_THRESHOLD) -1 else 0
                }
            }
            binaryMask.put(0, 0, maskPixels)

            // For example, 3000 foreground pixels out of 65536 is about 4.6%, which fails the 5%
            // check below and returns null.
            val foregroundRatio = maskPixels.count { it != 0.toByte() }.toFloat() / maskPixels.size
            XLog.d(TAG, "掩码前景: ${String.format("%.1f", foregroundRatio * 100)}%")

            if (foregroundRatio < 0.05f) {
                XLog.d(TAG, "掩码质量不足，跳过")
                binaryMask.release()
                return null
            }

            // 形态学处理
            val morphed = Mat()
            // The 5×5 dilation followed by a 3×3 erosion fills small holes and leaves the mask
            // slightly larger overall.
            val closeKernel = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, Size(5.0, 5.0))
            Imgproc.dilate(binaryMask, morphed, closeKernel)
            closeKernel.release()

            val erodeKernel = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, Size(3.0, 3.0))
            Imgproc.erode(morphed, morphed, erodeKernel, Point(-1.0, -1.0), 1)
            erodeKernel.release()
            binaryMask.release()

            // Resize 到原图
            val resized = Mat()
            // Resizing interpolates, leaving intermediate grey values along edges; the threshold
            // at 127 turns them back into 0 or 255 before corner extraction.
            Imgproc.resize(morphed, resized, Size(width.toDouble(), height.toDouble()))
            morphed.release()

            // 重新二值化 (原地)
            Imgproc.threshold(resized, resized, 127.0, 255.0, Imgproc.THRESH_BINARY)

            // 角点提取
            val corners = DocumentEdgeDetector.extractCornersFromMask(resized)
            resized.release()

            if (corners != null) {
                XLog.d(
                    TAG, "检测成功" +
                            " - TL:(${corners.topLeft.x.toInt()},${corners.topLeft.y.toInt()})" +
                            " TR:(${corners.topRight.x.toInt()},${corners.topRight.y.toInt()})" +
                            " BR:(${corners.bottomRight.x.toInt()},${corners.bottomRight.y.toInt()})" +
                            " BL:(${corners.bottomLeft.x.toInt()},${corners.bottomLeft.y.toInt()})"
                )
            } else {
                XLog.d(TAG, "角点提取失败 (前景=${String.format("%.1f", foregroundRatio * 100)}%)")
            }

            corners
        } catch (e: Exception) {
            // Exceptions from preprocessing, inference or OpenCV are logged and reported as no
            // detection.
            XLog.d(TAG, "检测异常: ${e.javaClass.simpleName}: ${e.message}")
            null
        }
    }

    /**
     * 预处理: Bitmap → ImageNet 标准化浮点数组
     */
    private fun preprocess(bitmap: Bitmap): ByteBuffer {
        // Stretches to 256×256 without keeping the aspect ratio; filtering is enabled for smoother
        // downscaling.
        val resized = Bitmap.createScaledBitmap(bitmap, INPUT_SIZE, INPUT_SIZE, true)

        val pixels = IntArray(INPUT_SIZE * INPUT_SIZE)
        resized.getPixels(pixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE)

        // createScaledBitmap can return the input itself when it is already 256×256, and recycling
        // it would destroy the caller's bitmap.
        if (resized != bitmap) {
            resized.recycle()
        }

        // 256 × 256 pixels × 3 channels × 4 bytes per float = 786432 bytes, in native byte order.
        val buffer = ByteBuffer.allocateDirect(1 * INPUT_SIZE * INPUT_SIZE * 3 * 4)
            .order(ByteOrder.nativeOrder())

        for (pixel in pixels) {
            // 提取 RGB 并标准化
            val r = ((pixel shr 16) and 0xFF) / 255.0f
            val g = ((pixel shr 8) and 0xFF) / 255.0f
            val b = (pixel and 0xFF) / 255.0f

            buffer.putFloat((r - MEAN[0]) / STD[0])
            buffer.putFloat((g - MEAN[1]) / STD[1])
            buffer.putFloat((b - MEAN[2]) / STD[2])
        }

        // Resets the position to 0 so the interpreter reads the buffer from the start.
        buffer.rewind()
        return buffer
    }

    /**
     * 释放模型资源
     */
    fun release() {
        synchronized(inferenceLock) {
            // Does nothing when no interpreter exists; close errors are swallowed, and init can
            // load the model again afterwards.
            interpreter?.let {
                runCatching {
                    it.close()
                }
                interpreter = null
                initSuccess = false
            }
        }
    }
}
