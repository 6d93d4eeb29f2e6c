/*
 * Scores how plausible a four-corner outline is as a document in an image of the given size, from
 * 0 to 1. analyze blends an edge-quality score (interior angles, a minimum area share, convexity)
 * with a size score favoring 20% to 80% coverage. Both use the same shoelace area helper, and
 * every corner walk follows top-left, top-right, bottom-right, bottom-left. No mutable state is
 * kept.
 */
package com.tortalix.libjsbridge.activity.documentscan

import kotlin.math.atan2

/**
 * 文档置信度分析器 — 融合四边形质量、尺寸比例、凸性判定
 *
 * 融合多个子指标，映射到统一的置信度分数。
 */
internal object DocumentConfidenceAnalyzer {

    // 面积占比阈值 — 文档通常占画面 20%~80%
    private const val MIN_DOC_RATIO = 0.20f
    private const val MAX_DOC_RATIO = 0.80f
    private const val OPTIMAL_DOC_RATIO = 0.50f

    /**
     * 综合分析四边形的质量，返回 0.0~1.0 的置信度分数。
     *
     * @param edges   四边形四个角点
     * @param imageWidth  分析图像宽度
     * @param imageHeight 分析图像高度
     * @return 置信度 0.0~1.0
     */
    fun analyze(
        edges: DocumentCorners?,
        imageWidth: Int,
        imageHeight: Int
    ): Float {
        if (edges == null) return 0.0f

        // Example: a rectangle filling 10% of the image gets edge quality 1.0 but size 0.5, so 0.6
        // + 0.2 = 0.8; at 50% coverage both parts are 1.0.
        val anglesScore = calculateEdgeQuality(edges, imageWidth, imageHeight)
        val sizeScore = calculateSizeRatio(edges, imageWidth, imageHeight)

        // 多维度融合（W_angle=0.6, W_size=0.4）
        return (anglesScore * 0.6f + sizeScore * 0.4f)
            .coerceIn(0.0f, 1.0f)
    }

    /**
     * 边缘四边形质量评估 — 角点角度、面积、凸性
     *
     * 三个维度融合：
     *   1. 内角合理性（50%）— 落在 30°~150° 内的角所占比例
     *   2. 面积占比（30%）— 四边形占画面的比例
     *   3. 凸性判定（20%）— 是否凸四边形
     */
    private fun calculateEdgeQuality(
        corners: DocumentCorners,
        imageWidth: Int,
        imageHeight: Int
    ): Float {
        var score = 0f

        // 1. 内角合理性（50%）— 统计落在 30°~150° 内的角
        val cornerList = listOf(
            corners.topLeft, corners.topRight,
            corners.bottomRight, corners.bottomLeft
        )
        var goodAngles = 0
        for (i in 0 until 4) {
            // Adding 4 before the modulo makes i = 0 wrap to index 3 instead of going negative.
            val prev = cornerList[(i - 1 + 4) % 4]
            val curr = cornerList[i]
            val next = cornerList[(i + 1) % 4]

            val v1x = prev.x - curr.x
            val v1y = prev.y - curr.y
            val v2x = next.x - curr.x
            val v2y = next.y - curr.y

            val cross = kotlin.math.abs(v1x * v2y - v1y * v2x).toDouble()
            val dot = (v1x * v2x + v1y * v2y).toDouble()
            // atan2 of the absolute cross product and the dot product gives the unsigned angle
            // between the two edges, 0 to 180 degrees, so a right angle gives 90.
            val angle = Math.toDegrees(atan2(cross, dot))

            // 允许 30°~150°
            if (angle in 30.0..150.0) {
                goodAngles++
            }
        }
        // Three acceptable angles, for example, add 0.375 of the 0.5 share.
        score += (goodAngles / 4.0f) * 0.5f

        // 2. 面积占比（30%）— 四边形面积不宜过小
        val area = calculateQuadArea(corners)
        val totalArea = imageWidth.toFloat() * imageHeight
        // With a zero or negative image size this share adds nothing instead of dividing by zero.
        if (totalArea > 0) {
            val ratio = area / totalArea
            score += when {
                ratio >= 0.03f -> 0.3f   // ≥3% 画面
                ratio >= 0.01f -> 0.15f  // ≥1% 画面
                else -> 0.0f
            }
        }

        // 3. 凸性（20%）— 用叉积方向判定是否所有角都向同一侧弯曲
        score += if (isConvex(corners)) 0.2f else 0.0f

        return score.coerceIn(0.0f, 1.0f)
    }

    /**
     * 计算四边形面积（Shoelace 公式）
     */
    private fun calculateQuadArea(corners: DocumentCorners): Float {
        val cornerList = listOf(
            corners.topLeft, corners.topRight,
            corners.bottomRight, corners.bottomLeft
        )
        var area = 0.0
        for (i in 0 until 4) {
            val j = (i + 1) % 4
            area += cornerList[i].x * cornerList[j].y
            area -= cornerList[j].x * cornerList[i].y
        }
        // The absolute value makes the result independent of winding direction.
        return kotlin.math.abs(area / 2.0).toFloat()
    }

    /**
     * 凸性判定 — 用相邻两条边的叉积符号判断是否总是同向弯曲
     */
    private fun isConvex(corners: DocumentCorners): Boolean {
        val pts = listOf(
            corners.topLeft, corners.topRight,
            corners.bottomRight, corners.bottomLeft
        )
        var prevSign = 0
        for (i in 0 until 4) {
            val a = pts[i]
            val b = pts[(i + 1) % 4]
            val c = pts[(i + 2) % 4]
            val crossProduct = (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x)

            val sign = if (crossProduct > 0) 1 else if (crossProduct < 0) -1 else 0
            // Collinear triples give a zero cross product and are skipped, so points all on one
            // line still count as convex.
            if (sign != 0) {
                if (prevSign == 0) prevSign = sign
                else if (prevSign != sign) return false
            }
        }
        return true
    }

    /**
     * 面积占比评分
     * 占画面 20%~80% 时得满分，过大或过小都降权
     */
    private fun calculateSizeRatio(
        corners: DocumentCorners,
        imageWidth: Int,
        imageHeight: Int
    ): Float {
        val area = calculateQuadArea(corners)
        val totalArea = imageWidth.toFloat() * imageHeight
        if (totalArea <= 0) return 0f

        val ratio = area / totalArea

        // 在最优范围内得满分，两侧线性衰减
        return when {
            ratio in MIN_DOC_RATIO..MAX_DOC_RATIO -> 1.0f
            // Below 20% the score falls linearly, e.g. 10% gives 0.5; above 80% it falls toward 0
            // at full coverage, e.g. 90% gives 0.5, and a ratio above 1 clamps to 0.
            ratio < MIN_DOC_RATIO -> (ratio / MIN_DOC_RATIO).coerceAtLeast(0f)
            else -> ((1.0f - ratio) / (1.0f - MAX_DOC_RATIO)).coerceAtLeast(0f)
        }
    }
}
