/*
 * Extension functions on Particle: update applies drag, gravity and velocity to it and ages it by
 * one step. draw paints it as a dot that fades as its life runs out.
 */
package com.tortalix.mmcp.view

import android.graphics.Canvas
import android.graphics.Paint

fun Particle.draw(canvas: Canvas, paint: Paint) {
    if (life > 0) {
        // 透明度根据剩余生命值比例变化
        val alpha = (255 * (life.toFloat() / maxLife.toFloat())).toInt()
        // Keeps the RGB bits and replaces the alpha byte: a life of 30 out of 60 gives alpha 127.
        paint.color = (color and 0x00FFFFFF) or (alpha shl 24)
        canvas.drawCircle(x, y, 5f, paint)
    }
}

fun Particle.update() {
    // Velocity loses 3% on each update.
    vx *= 0.97f
    vy *= 0.97f
    vy += 0.05f // 重力
    x += vx
    y += vy
    life--
}
