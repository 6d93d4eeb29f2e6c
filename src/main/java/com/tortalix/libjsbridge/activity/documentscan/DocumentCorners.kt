/*
 * Holds a document outline as four corner points and converts it for other consumers: normalized
 * x/y maps, a flat coordinate array, or coordinates rescaled from an analysis image to the
 * original image. Every conversion keeps the order top-left, top-right, bottom-right, bottom-left.
 */
package com.tortalix.libjsbridge.activity.documentscan

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class DocumentCorners(
    val topLeft: DocumentCorner,
    val topRight: DocumentCorner,
    val bottomRight: DocumentCorner,
    val bottomLeft: DocumentCorner
) : Parcelable {
    fun toNormalizedList(imageWidth: Int, imageHeight: Int): List<Map<String, Float>> {
        val w = imageWidth.toFloat()
        val h = imageHeight.toFloat()
        // Each coordinate becomes a fraction of the image size, e.g. x = 540 in a 1080-wide image
        // gives 0.5.
        return listOf(
            mapOf("x" to topLeft.x / w, "y" to topLeft.y / h),
            mapOf("x" to topRight.x / w, "y" to topRight.y / h),
            mapOf("x" to bottomRight.x / w, "y" to bottomRight.y / h),
            mapOf("x" to bottomLeft.x / w, "y" to bottomLeft.y / h)
        )
    }

    /**
     * Packs the eight coordinates as interleaved x, y pairs.
     */
    fun toSrcFloatArray(): FloatArray = floatArrayOf(
        topLeft.x, topLeft.y,
        topRight.x, topRight.y,
        bottomRight.x, bottomRight.y,
        bottomLeft.x, bottomLeft.y
    )

    companion object {
        // X and y scale independently, e.g. from 640x480 to 1920x1440 both factors are 3, so (100,
        // 50) becomes (300, 150).
        fun scaleToOriginal(
            analysisCorners: DocumentCorners,
            analysisWidth: Int,
            analysisHeight: Int,
            originalWidth: Int,
            originalHeight: Int
        ): DocumentCorners {
            val scaleX = originalWidth.toFloat() / analysisWidth
            val scaleY = originalHeight.toFloat() / analysisHeight
            return DocumentCorners(
                DocumentCorner(analysisCorners.topLeft.x * scaleX, analysisCorners.topLeft.y * scaleY),
                DocumentCorner(analysisCorners.topRight.x * scaleX, analysisCorners.topRight.y * scaleY),
                DocumentCorner(analysisCorners.bottomRight.x * scaleX, analysisCorners.bottomRight.y * scaleY),
                DocumentCorner(analysisCorners.bottomLeft.x * scaleX, analysisCorners.bottomLeft.y * scaleY)
            )
        }
    }
}
