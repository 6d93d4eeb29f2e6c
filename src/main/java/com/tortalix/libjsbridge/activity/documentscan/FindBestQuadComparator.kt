package com.tortalix.libjsbridge.activity.documentscan

import org.opencv.imgproc.Imgproc

import org.opencv.core.MatOfPoint

private class FindBestQuadComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Larger contourArea values sort first. A call that throws counts as 0.0, so that element
        // sorts last.
        val contourB = b as MatOfPoint
        val areaB = try {
            Imgproc.contourArea(contourB)
        } catch (e: Exception) {
            0.0
        }
        val contourA = a as MatOfPoint
        val areaA = try {
            Imgproc.contourArea(contourA)
        } catch (e: Exception) {
            0.0
        }
        return compareValues(areaB, areaA)
    }
}
