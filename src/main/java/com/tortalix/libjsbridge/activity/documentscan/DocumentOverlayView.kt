/*
 * Draws a dimmed mask over the whole view with the document quadrilateral cut out, outlines that
 * shape in blue and, while editMode is on, lets the user drag its four corners. The corners live
 * in one nullable field in view pixels. setCorners clamps them to a 40px margin and animates from
 * the previous position, while the normalized setter and getter convert against the current width
 * and height. ACTION_DOWN picks the nearest corner, ACTION_MOVE clamps it, stores it and notifies
 * the listener, and ACTION_UP or ACTION_CANCEL releases it. Corner order topLeft, topRight,
 * bottomRight, bottomLeft (indexes 0 to 3) is shared by drawing, hit-testing and updating.
 */
package com.tortalix.libjsbridge.activity.documentscan

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import kotlin.math.sqrt

/**
 * 文档检测覆盖层视图
 * 负责绘制遮罩、边缘线、角点
 * 支持检测点平滑动画和触摸拖拽调整四个角点
 */
class DocumentOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * All sizes below are used directly as pixel values, not scaled by screen density.
     */
    companion object {
        private const val TAG = "DocumentOverlayView"

        // 颜色定义（ARGB）
        private val DOC_BLUE = Color.parseColor("#2196F3")

        // 角点相关常量
        private const val CORNER_RADIUS = 24f

        // 触摸相关常量
        private const val CORNER_HIT_RADIUS = 80f

        // 边缘微信样式
        private const val EDGE_WIDTH = 4f

        // 遮罩与边距
        private const val SHADE_ALPHA = 112
        /**
         * Corners are kept this far inside every edge. The view must be over 80px in each
         * dimension, so call setCorners only after layout, otherwise coerceIn gets an empty range
         * and throws IllegalArgumentException.
         */
        private const val CORNER_MARGIN = 40f
        private const val EDGE_HIT_DISTANCE = 40f
    }

    /**
     * 文档检测状态
     */
    enum class DetectionState {
        DETECTING,      // 检测中
        DETECTED,       // 已检测到
        MANUAL_ADJUST   // 手动调整
    }

    /**
     * Gates both touch handling in onTouchEvent and the drawing of the four corner dots in onDraw.
     */
    var editMode = false // 编辑模式：显示四角

    // 当前检测到的四个角点坐标（View 坐标系：使用像素 PX）
    private var corners: DocumentCorners? = null

    // 触摸拖动相关
    private var draggingIndex = -1

    // 动画控制器（单一 ValueAnimator）
    private var cornerAnimator: ValueAnimator? = null

    // 画笔
    private val shadePaint = Paint().apply {
        color = Color.BLACK
        // An alpha of 112 out of 255 gives roughly 44% black over the camera content.
        alpha = SHADE_ALPHA
        style = Paint.Style.FILL
        isAntiAlias = true
        // SRC_OVER is ordinary blending; the hole for the document is cut separately by the
        // DST_OUT paint in drawShade.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
    }
    // 默认仅绘制边缘微信蓝线
    private val edgePaint = Paint().apply {
        color = DOC_BLUE
        style = Paint.Style.STROKE
        strokeWidth = EDGE_WIDTH
        isAntiAlias = true
    }
    // 根据状态动态切换
    private val cornerFillPaint = Paint().apply {
        color = DOC_BLUE
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    /**
     * Drawn after the blue fill with the same radius, so each dot gets a white ring on top.
     */
    private val cornerStrokePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = EDGE_WIDTH
        isAntiAlias = true
    }

    // 状态相关
    private var edgeColor = DOC_BLUE
    /**
     * Read only by setDetectionState, which copies it into cornerFillPaint.
     */
    private var cornerColor = DOC_BLUE

    /**
     * 外部通知：四角被用户拖动调整时回调（PX 坐标）
     */
    var onCornerAdjustedListener: ((DocumentCorners?) -> Unit)? = null

    /**
     * 角点更新函数（封装）
     */
    private fun updateCorner(cornerIndex: Int, x: Float, y: Float) {
        // Does nothing when no corners are set yet.
        corners?.let { current ->
            // Clamp coordinates to view bounds
            val clampedX = x.coerceIn(CORNER_MARGIN, width.toFloat() - CORNER_MARGIN)
            val clampedY = y.coerceIn(CORNER_MARGIN, height.toFloat() - CORNER_MARGIN)
            // Index mapping matches findNearestCorner: 0 topLeft, 1 topRight, 2 bottomRight, 3
            // bottomLeft; any other index leaves the corners unchanged.
            val newCorners = when (cornerIndex) {
                0 -> current.copy(
                    topLeft = DocumentCorner(
                        clampedX, clampedY
                    )
                )

                1 -> current.copy(
                    topRight = DocumentCorner(
                        clampedX, clampedY
                    )
                )

                2 -> current.copy(
                    bottomRight = DocumentCorner(
                        clampedX, clampedY
                    )
                )

                3 -> current.copy(
                    bottomLeft = DocumentCorner(
                        clampedX, clampedY
                    )
                )

                else -> current
            }
            corners = newCorners
        }
    }

    /**
     * 限制角点与视图的安全边距（抽取公共方法）
     */
    private fun clampCorners(corner: DocumentCorners): DocumentCorners {
        // Each coordinate is clamped on its own, so the result stays inside the margin but may
        // still be a crossed or concave shape.
        val left = CORNER_MARGIN
        val top = CORNER_MARGIN
        val right = width.toFloat() - CORNER_MARGIN
        val bottom = height.toFloat() - CORNER_MARGIN
        return DocumentCorners(
            topLeft = DocumentCorner(
                corner.topLeft.x.coerceIn(
                    left,
                    right
                ), corner.topLeft.y.coerceIn(top, bottom)
            ),
            topRight = DocumentCorner(
                corner.topRight.x.coerceIn(
                    left,
                    right
                ), corner.topRight.y.coerceIn(top, bottom)
            ),
            bottomRight = DocumentCorner(
                corner.bottomRight.x.coerceIn(
                    left,
                    right
                ), corner.bottomRight.y.coerceIn(top, bottom)
            ),
            bottomLeft = DocumentCorner(
                corner.bottomLeft.x.coerceIn(
                    left,
                    right
                ), corner.bottomLeft.y.coerceIn(top, bottom)
            )
        )
    }

    /**
     * 重置角点到初始状态
     */
    fun clearCorners() {
        // Cancelling first stops a pending animation frame from writing corners back after they
        // are cleared.
        cornerAnimator?.cancel()
        cornerAnimator = null
        corners = null
        invalidate()
    }

    /**
     * 设置并绘制四个角点（带平滑动画， View 坐标系：像素 PX）
     */
    fun setCorners(newCorners: DocumentCorners) {
        val clamped = clampCorners(newCorners)
        val oldCorner = corners
        // With nothing on screen there is no start point to interpolate from.
        if (oldCorner == null) {
            // 第一次渲染，直接跳到新坐标，无渐变动画
            corners = clamped
            invalidate()
            return
        }
        // While a finger holds a corner, incoming detections replace the corners at once so the
        // shape never glides under the finger.
        if (draggingIndex >= 0) {
            // 拖动中直接更新，不做动画
            corners = clamped
            invalidate()
            return
        }

        // oldCorner was read from the current field, so if an animation is still running the new
        // one restarts from its in-between position rather than jumping.
        cornerAnimator?.cancel()
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 120
            interpolator = DecelerateInterpolator()
            addUpdateListener { anim ->
                val fraction = anim.animatedValue as Float
                corners = DocumentCorners(
                    topLeft = lerp(
                        oldCorner.topLeft, clamped.topLeft, fraction
                    ),
                    topRight = lerp(
                        oldCorner.topRight, clamped.topRight, fraction
                    ),
                    bottomRight = lerp(
                        oldCorner.bottomRight, clamped.bottomRight, fraction
                    ),
                    bottomLeft = lerp(
                        oldCorner.bottomLeft, clamped.bottomLeft, fraction
                    )
                )
                invalidate()
            }
        }
        animator.start()
        cornerAnimator = animator
    }

    /**
     * 以归一化坐标(0~1)设置四角
     */
    fun setCornersNormalized(normalizedCorners: DocumentCorners) {
        // Cancel so a running animation does not overwrite these values; unlike setCorners, no
        // margin clamping is applied here.
        cornerAnimator?.cancel()
        cornerAnimator = null
        // 把归一化的左上，右上，右下，左下转换为像素并保存为 View 坐标
        corners = DocumentCorners(
            topLeft = DocumentCorner(
                normalizedCorners.topLeft.x * width,
                normalizedCorners.topLeft.y * height
            ),
            topRight = DocumentCorner(
                normalizedCorners.topRight.x * width,
                normalizedCorners.topRight.y * height
            ),
            bottomRight = DocumentCorner(
                normalizedCorners.bottomRight.x * width,
                normalizedCorners.bottomRight.y * height
            ),
            bottomLeft = DocumentCorner(
                normalizedCorners.bottomLeft.x * width,
                normalizedCorners.bottomLeft.y * height
            )
        )
        invalidate()
    }

    /**
     * 获取当前角点（像素坐标）
     */
    fun getCorners() = corners

    /**
     * 获取当前角点（归一化坐标）
     */
    fun getCornersNormalized(): DocumentCorners? = corners?.let {
        // Before layout width or height is 0, so null is returned instead of dividing by zero.
        if (width != 0 && height != 0) {
            DocumentCorners(
                topLeft = DocumentCorner(
                    it.topLeft.x / width,
                    it.topLeft.y / height
                ),
                topRight = DocumentCorner(
                    it.topRight.x / width,
                    it.topRight.y / height
                ),
                bottomRight = DocumentCorner(
                    it.bottomRight.x / width,
                    it.bottomRight.y / height
                ),
                bottomLeft = DocumentCorner(
                    it.bottomLeft.x / width,
                    it.bottomLeft.y / height
                )
            )
        } else {
            null
        }
    }

    /**
     * 插值计算角点位置
     */
    private fun lerp(start: DocumentCorner, end: DocumentCorner, fraction: Float): DocumentCorner {
        // Linear interpolation: fraction 0 returns start, 1 returns end, and 0.25 from (0, 0) to
        // (100, 40) gives (25, 10).
        return DocumentCorner(
            start.x + (end.x - start.x) * fraction, start.y + (end.y - start.y) * fraction
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Nothing is drawn while corners is null.
        corners?.let { corner ->
            val cornerList = listOf(
                corner.topLeft,
                corner.topRight,
                corner.bottomRight,
                corner.bottomLeft
            )
            // 1) 遮罩（只挖掉四边形内部）
            drawShade(canvas, cornerList)
            // 2) 绘制边缘微信蓝线
            val path = Path().apply {
                // The path follows the shared corner order, so the outline closes as a
                // quadrilateral only while corners keep that clockwise order.
                moveTo(cornerList[0].x, cornerList[0].y)
                for (i in 1 until 4) {
                    lineTo(cornerList[i].x, cornerList[i].y)
                }
                close()
            }
            // Colour and width are reapplied on every draw, so changes made to edgePaint elsewhere
            // do not persist into the outline.
            edgePaint.color = edgeColor
            edgePaint.strokeWidth = EDGE_WIDTH
            canvas.drawPath(path, edgePaint)
            // 3) 仅在编辑模式绘制四角小圆点
            if (editMode) {
                // 绘制四个角点（白色描边的实心小圆点）
                cornerList.forEach { corner ->
                    canvas.drawCircle(
                        corner.x, corner.y, CORNER_RADIUS, cornerFillPaint
                    )
                    canvas.drawCircle(
                        corner.x, corner.y, CORNER_RADIUS, cornerStrokePaint
                    )
                }
            } else if (draggingIndex >= 0) {
                // 拖动时也允许显示当前被按住的点（可视化）
                val active = cornerList[draggingIndex]
                // Enlarged to 1.3 times, a radius of 31.2px. Reached only if editMode is turned
                // off while a drag is in progress, since onTouchEvent sets draggingIndex only in
                // edit mode.
                canvas.drawCircle(
                    active.x, active.y, CORNER_RADIUS * 1.3f, cornerFillPaint
                )
                canvas.drawCircle(
                    active.x, active.y, CORNER_RADIUS * 1.3f, cornerStrokePaint
                )
            }
        }
    }

    /**
     * 绘制半透明遮罩，并挖空四边形内部
     */
    private fun drawShade(canvas: Canvas, pts: List<DocumentCorner>) {
        // The offscreen layer makes DST_OUT erase only the shade drawn inside it, not whatever
        // lies beneath the view.
        val saveLayer = canvas.saveLayer(RectF(0f, 0f, width.toFloat(), height.toFloat()), null)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), shadePaint)
        val clearPaint = Paint().apply {
            // DST_OUT removes the layer's pixels wherever the path is filled, leaving the document
            // area undimmed.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            isAntiAlias = true
        }
        val path = Path().apply {
            moveTo(pts[0].x, pts[0].y)
            for (i in 1 until 4) {
                lineTo(pts[i].x, pts[i].y)
            }
            close()
        }
        canvas.drawPath(path, clearPaint)
        // Restoring composites the holed shade layer onto the canvas.
        canvas.restoreToCount(saveLayer)
    }

    /**
     * 检测滑动，查找离滑动坐标最近的点，获得离滑动坐标最近的点的索引
     */
    private fun findNearestCorner(x: Float, y: Float): Int {
        val cornerList = corners ?: return -1
        val cornersList = listOf(
            cornerList.topLeft, cornerList.topRight, cornerList.bottomRight, cornerList.bottomLeft
        )
        // Starting at the hit radius means only corners closer than 80px qualify; the closest
        // wins, and on an exact tie the earlier index is kept because the comparison is strict.
        var minDist = CORNER_HIT_RADIUS
        var index = -1
        cornersList.forEachIndexed { idx, c ->
            val d = sqrt((c.x - x) * (c.x - x) + (c.y - y) * (c.y - y))
            if (d < minDist) {
                minDist = d
                index = idx
            }
        }
        return index
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets touches fall through to the views below when not editing or when
        // nothing is drawn.
        if (!editMode) return false
        val current = corners ?: return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                draggingIndex = findNearestCorner(event.x, event.y)
                if (draggingIndex >= 0) {
                    // 进入手动调整状态
                    setDetectionState(DetectionState.MANUAL_ADJUST)
                    // Stops a parent container from taking over the gesture while a corner is
                    // being dragged.
                    parent.requestDisallowInterceptTouchEvent(true)
                    invalidate()
                    return true // 消费事件
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (draggingIndex >= 0) {
                    updateCorner(draggingIndex, event.x, event.y)
                    // If corners became null during the drag, the listener receives the snapshot
                    // taken at the start of this event.
                    onCornerAdjustedListener?.invoke(corners ?: current)
                    invalidate()
                    return true
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (draggingIndex >= 0) {
                    draggingIndex = -1
                    parent.requestDisallowInterceptTouchEvent(false)
                    invalidate()
                    return true
                }
            }
        }
        // A press that misses every corner returns false here, so the rest of that gesture is not
        // delivered to this view.
        return false
    }

    /**
     * 设置检测状态（用于切换绘制样式）
     * @param state 新的检测状态
     */
    fun setDetectionState(state: DetectionState, confidence: Float = 0f) {
        // 统一为微信样式：所有状态使用蓝色
        edgeColor = DOC_BLUE
        cornerColor = DOC_BLUE

        // 更新画笔样式
        edgePaint.apply {
            color = edgeColor
        }

        // Only the fill follows cornerColor; the ring stays white and the dot radius is unchanged.
        cornerFillPaint.color = cornerColor

        invalidate()
    }
}
