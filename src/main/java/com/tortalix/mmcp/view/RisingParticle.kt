/*
 * Moves one firework shell in a straight line from start to target over a fixed number of update
 * steps, drawing a circle of radius 10 pixels. After the last step it sets isDone and passes its
 * position and color to onComplete.
 */
package com.tortalix.mmcp.view

import android.graphics.Canvas
import android.graphics.Paint
import kotlin.math.sqrt

class RisingParticle(
    private val startX: Float, // 起点 X
    private val startY: Float, // 起点 Y
    private val targetX: Float, // 终点 X
    private val targetY: Float, // 终点 Y
    private val color: Int,    // 颜色
    private val onComplete: (explosionX: Float, explosionY: Float, color: Int) -> Unit // 回调函数通知完成
) {
    private var x = startX
    private var y = startY
    private var vx: Float
    private var vy: Float
    private var frames: Int
    private var currentFrame = 0
    var isDone = false

    init {
        // 计算方向向量
        val dx = targetX - startX
        val dy = targetY - startY
        val distance = sqrt(dx * dx + dy * dy)

        // 设置总帧数
        val frameDuration = 16 // 每帧时长
        // 1000f / 16 = 62.5, truncated to 62 steps; for example, dx 310 gives vx 5 per step.
        frames = (1000f / frameDuration).toInt()

        // 计算每帧的移动量
        vx = dx / frames
        vy = dy / frames
    }

    fun update() {
        if (currentFrame < frames) {
            x += vx
            y += vy
            currentFrame++
        } else {
            // 烟花消失，触发爆炸效果
            isDone = true
            onComplete(x, y, color)
        }
    }

    fun draw(canvas: Canvas, paint: Paint) {
        if (!isDone) {
            paint.color = color
            canvas.drawCircle(x, y, 10f, paint) // 绘制烟花
        }

    }
}
