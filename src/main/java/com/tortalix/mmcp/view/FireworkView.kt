/*
 * Runs a looping fireworks animation on a black background. launchFirework queues a RisingParticle
 * from a random point on the bottom edge to a random point in the upper half. Each onDraw steps
 * and draws every rocket, and a finished rocket's callback adds 100 Particles at its last
 * position. Particles are then stepped, drawn and dropped once life is zero or below, and
 * invalidate requests the next frame, so drawing never stops.
 */
package com.tortalix.mmcp.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

class FireworkView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val particles = mutableListOf<Particle>()
    private val fireworks = mutableListOf<RisingParticle>()
    private val paint = Paint().apply { isAntiAlias = true }
    private val colors = intArrayOf(
        Color.RED, Color.GREEN, Color.BLUE,
        Color.YELLOW, Color.MAGENTA, Color.CYAN, Color.WHITE
    )
    private val random = Random.Default

    // 创建爆炸效果
    private fun createExplosion(x: Float, y: Float, color: Int) {
        val particleCount = 100
        repeat(particleCount) {
            // Each spark gets a direction in [0, 2π) and a speed in [2, 7), split into x and y
            // components.
            val angle = random.nextFloat() * 2 * Math.PI
            val speed = random.nextFloat() * 5 + 2
            val vx = (speed * cos(angle)).toFloat()
            val vy = (speed * sin(angle)).toFloat()
            particles.add(Particle(x, y, vx, vy, color, 100, 100))
        }
    }

    // 发射烟花
    public fun launchFirework() {
        // 随机起点和终点
        val startX = random.nextFloat() * width.toFloat()
        // Positions use the current view size, so a launch before layout puts both start and end
        // at 0,0.
        val startY = height.toFloat()
        val endX = random.nextFloat() * width.toFloat()
        val endY = random.nextFloat() * (height / 2).toFloat()

        // 随机颜色
        val color = colors[random.nextInt(colors.size)]
        val firework = RisingParticle(startX, startY, endX, endY, color) { x, y, c ->
            createExplosion(x, y, c)
        }
        fireworks.add(firework)
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 设置背景色
        canvas.drawColor(Color.BLACK)

        // Walking backwards lets removeAt run without skipping the next item; sparks added by a
        // finishing rocket are drawn in this same frame.
        for (i in fireworks.size - 1 downTo 0) {
            fireworks[i].update()
            fireworks[i].draw(canvas, paint)
            if (fireworks[i].isDone) {
                fireworks.removeAt(i)
            }
        }

        // 更新并绘制所有粒子
        for (i in particles.size - 1 downTo 0) {
            val particle = particles[i]
            particle.update()
            particle.draw(canvas, paint)
            // 移除死亡粒子
            if (particle.life <= 0) {
                particles.removeAt(i)
            }
        }

        // 请求下一帧
        invalidate()
    }
}
