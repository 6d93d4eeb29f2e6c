/*
 * Draws face boxes over a camera preview from face data given as fractions of the view size.
 * updateFaces turns each FaceData into a pixel RectF, clearFaces empties both lists, and each
 * change calls invalidate so onDraw repaints. onDraw fills and outlines a rounded box per face,
 * adds corner marks, and puts a smile mark above faces whose smiling probability exceeds 0.7.
 * statusColor recolors the outline and corner paints that onDraw uses.
 */
package com.tortalix.libjsbridge.activity.facedetect

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.tortalix.libjsbridge.R

/**
 * 人脸叠加视图
 * 
 * 在相机预览上绘制人脸框、四角标记和微笑标识
 */
class FaceOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 画笔
    private val faceRectPaint = Paint().apply {
        color = context.getColor(R.color.face_detection_success)
        style = Paint.Style.STROKE
        strokeWidth = 4f
        isAntiAlias = true
    }

    /**
     * Fill drawn under the outline; statusColor does not change it, so it keeps its resource
     * color.
     */
    private val faceRectFillPaint = Paint().apply {
        color = context.getColor(R.color.face_detection_success_fill)
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private val cornerPaint = Paint().apply {
        color = context.getColor(R.color.face_detection_success)
        style = Paint.Style.STROKE
        strokeWidth = 6f
        isAntiAlias = true
        strokeCap = Paint.Cap.ROUND
    }

    /**
     * Used only for the smile mark, and statusColor does not change its color.
     */
    private val textPaint = Paint().apply {
        color = context.getColor(R.color.face_detection_text_primary)
        textSize = 36f
        isAntiAlias = true
    }

    // 数据
    private var faceRects: List<RectF> = emptyList()
    /**
     * Kept index-aligned with faceRects, since both are built from the same list, so onDraw can
     * read the smiling probability of the face it is drawing.
     */
    private var faceDataList: List<FaceData> = emptyList()

    // 四角标记的线长
    private val cornerLength = 40f

    // 配置
    var showFaceRect: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The setter changes only the outline and corner paints; the fill and text paints keep their
     * resource colors.
     */
    var statusColor: Int = context.getColor(R.color.face_detection_success)
        set(value) {
            field = value
            faceRectPaint.color = value
            cornerPaint.color = value
            invalidate()
        }

    /**
     * 更新人脸数据，按视图尺寸换算为人脸框
     */
    fun updateFaces(faces: List<FaceData>, viewWidth: Int, viewHeight: Int) {
        faceDataList = faces
        // Sizes come from the view's current width and height, so a call before layout, when both
        // are 0, gives zero-size rects at the origin. Example: centerX 0.5 and width 0.2 in a 1000
        // px wide view give left 400 and right 600.
        faceRects = faces.map { data ->
            // 人脸数据为相对于视图宽高的比例
            val centerX = data.centerX * width
            val centerY = data.centerY * height
            val faceWidth = data.width * width
            val faceHeight = data.height * height
            RectF(
                centerX - faceWidth / 2,
                centerY - faceHeight / 2,
                centerX + faceWidth / 2,
                centerY + faceHeight / 2
            )
        }
        invalidate()
    }

    /**
     * 清空所有人脸
     */
    fun clearFaces() {
        faceDataList = emptyList()
        faceRects = emptyList()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Nothing is drawn when hidden or with no faces, which is how clearFaces erases the boxes.
        if (!showFaceRect || faceRects.isEmpty()) return

        faceRects.forEachIndexed { index, rect ->
            // 绘制人脸框
            canvas.drawRoundRect(rect, 12f, 12f, faceRectFillPaint)
            canvas.drawRoundRect(rect, 12f, 12f, faceRectPaint)
            drawCorners(canvas, rect)

            // 微笑时在人脸框上方绘制标识
            if (index < faceDataList.size) {
                val smilingProbability = faceDataList[index].smilingProbability
                if (smilingProbability != null) {
                    // Only probabilities above 0.7 get the mark; exactly 0.7 does not.
                    val text = if (smilingProbability > 0.7f) "\uD83D\uDE0A" else ""
                    if (text.isNotEmpty()) {
                        // The y value is the text baseline, 10 px above the box top at its left
                        // edge, so a face near the top of the view can push the mark off screen.
                        canvas.drawText(text, rect.left, rect.top - 10, textPaint)
                    }
                }
            }
        }
    }

    /**
     * 绘制人脸框四角标记
     */
    private fun drawCorners(canvas: Canvas, rect: RectF) {
        val left = rect.left
        val top = rect.top
        val right = rect.right
        val bottom = rect.bottom

        // Two 40 px strokes meet at each corner; for a box narrower or shorter than 80 px, the
        // marks from opposite corners overlap.
        canvas.drawLine(left, top + cornerLength, left, top, cornerPaint)
        canvas.drawLine(left, top, left + cornerLength, top, cornerPaint)
        canvas.drawLine(right - cornerLength, top, right, top, cornerPaint)
        canvas.drawLine(right, top, right, top + cornerLength, cornerPaint)
        canvas.drawLine(left, bottom - cornerLength, left, bottom, cornerPaint)
        canvas.drawLine(left, bottom, left + cornerLength, bottom, cornerPaint)
        canvas.drawLine(right - cornerLength, bottom, right, bottom, cornerPaint)
        canvas.drawLine(right, bottom - cornerLength, right, bottom, cornerPaint)
    }
}
