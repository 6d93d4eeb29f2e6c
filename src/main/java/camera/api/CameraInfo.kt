/*
 * Describes a camera through its id, availability, orientation, capture and zoom state, supported
 * sizes, and callbacks. The default getMatcher builds a CameraMatcher whose filters are a
 * CameraInfoFilter over this camera followed by a FacingFilter for its facing, kept in that order
 * by a LinkedHashSet.
 */
package camera.api

import callbacks.CameraCallback
import core.CameraMatcher
import core.CameraProperties
import java.util.concurrent.Executor

interface CameraInfo : CameraProperties {
    fun addCallback(executor: Executor, callback: CameraCallback)

    fun getAvailableIds(): Set<*>
    fun getCameraId(): String
    fun isAvailable(): Boolean
    fun getSensorOrientation(): Int
    fun getCaptureState(): CaptureState
    fun getSupportedSizes(index: Int): List<*>
    fun getZoomState(): kotlin.jvm.internal.y_2
    fun setListener(listener: CameraInfoListener)
    fun unwrap(): CameraInfo {
        return this
    }

    override fun getMatcher(): CameraMatcher {
        val set = LinkedHashSet<Any>()
        set.add(CameraInfoFilter(this))
        set.add(FacingFilter(getFacing()))
        val matcher = CameraMatcher()
        matcher.filters = set
        return matcher
    }
}
