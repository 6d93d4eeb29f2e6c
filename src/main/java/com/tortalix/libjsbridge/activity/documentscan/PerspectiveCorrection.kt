package com.tortalix.libjsbridge.activity.documentscan

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

object PerspectiveCorrection {

    private const val TAG = "PerspectiveCorrection"

    /**
     * Corrige la perspectiva de una imagen basándose en los puntos proporcionados
     *
     * @param sourceBitmap La imagen original con perspectiva incorrecta
     * @param corners Puntos que definen el documento
     * @param targetWidth Ancho deseado de salida (opcional, por defecto se calcula automáticamente)
     * @param targetHeight Alto deseado de salida (opcional, por defecto se calcula automáticamente)
     * @return Bitmap con perspectiva corregida
     */
    fun correctPerspective(
        sourceBitmap: Bitmap,
        corners: DocumentCorners,
        targetWidth: Int = 0,
        targetHeight: Int = 0,
    ): Bitmap {
        val outputWidth: Int
        val outputHeight: Int

        // A custom size is used only when both dimensions are positive. Otherwise both are
        // measured from the corners.
        if (targetWidth > 0 && targetHeight > 0) {
            outputWidth = targetWidth
            outputHeight = targetHeight
        } else {
            val size = calculateDocumentSize(corners)
            outputWidth = size.first
            outputHeight = size.second
        }

        // Coincident corners measure as 0, and a 0-size bitmap cannot be created. The source is
        // returned unchanged instead.
        if (outputWidth <= 0 || outputHeight <= 0) {
            return sourceBitmap
        }

        // Define los puntos de origen (los encontrados)
        val src = corners.toSrcFloatArray()

        // Define los puntos de destino (rectángulo ideal)
        // TL, TR, BR, BL
        val dst = floatArrayOf(
            0f, 0f,
            outputWidth.toFloat(), 0f,
            outputWidth.toFloat(), outputHeight.toFloat(),
            0f, outputHeight.toFloat(),
        )

        val matrix = Matrix()

        // The dst order is TL, TR, BR, BL, so src must list corners in the same order. A false
        // result means no matrix maps the four points.
        val matrixCreated = matrix.setPolyToPoly(src, 0, dst, 0, 4)

        if (!matrixCreated) {
            return fallbackCrop(sourceBitmap, corners, outputWidth, outputHeight)
        }

        // Parts of the output not covered by the warped source stay transparent.
        val output = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawBitmap(
            sourceBitmap,
            matrix,
            Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG),
        )

        return output
    }

    private fun fallbackCrop(bitmap: Bitmap, corners: DocumentCorners, width: Int, height: Int): Bitmap {
        // Axis-aligned bounds clamped to the bitmap. Example: x from −10 to 110 on a 100-wide
        // bitmap gives left 0 and right 100.
        val left = min(corners.topLeft.x, corners.bottomLeft.x).coerceAtLeast(0f)
        val top = min(corners.topLeft.y, corners.topRight.y).coerceAtLeast(0f)
        val right = max(corners.topRight.x, corners.bottomRight.x).coerceAtMost(bitmap.width.toFloat())
        val bottom = max(corners.bottomLeft.y, corners.bottomRight.y).coerceAtMost(bitmap.height.toFloat())

        val cropX = left.toInt()
        val cropY = top.toInt()
        // At least 1 pixel, so a zero-size crop is never requested. A rectangle still out of
        // bounds throws and falls back to the whole bitmap.
        val cropWidth = (right - left).toInt().coerceAtLeast(1)
        val cropHeight = (bottom - top).toInt().coerceAtLeast(1)

        return try {
            Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight)
        } catch (e: Exception) {
            bitmap
        }
    }

    fun calculateDocumentSize(corners: DocumentCorners): Pair<Int, Int> {
        val topWidth = distance(corners.topLeft, corners.topRight)
        val bottomWidth = distance(corners.bottomLeft, corners.bottomRight)
        val leftHeight = distance(corners.topLeft, corners.bottomLeft)
        val rightHeight = distance(corners.topRight, corners.bottomRight)

        // The longer of each pair of opposite edges is used, truncated. Example: top 300.7 and
        // bottom 290 give 300.
        val finalWidth = maxOf(topWidth, bottomWidth).toInt()
        val finalHeight = maxOf(leftHeight, rightHeight).toInt()

        return Pair(finalWidth, finalHeight)
    }

    private fun distance(p1: DocumentCorner, p2: DocumentCorner): Float {
        val dx = p1.x - p2.x
        val dy = p1.y - p2.y
        return sqrt(dx * dx + dy * dy)
    }
}
