/*
 * Holds one explosion spark's position, velocity, color and life counts.
 */
package com.tortalix.mmcp.view

data class Particle(
    var x: Float, var y: Float, var vx: Float, var vy: Float,
    var color: Int, var life: Int, var maxLife: Int
)
