package draggable

import floatwindow.FloatWindow

/** Told when the user starts and stops dragging a [FloatWindow]; both default to nothing. */
interface FloatDragListener {
    fun onStartDragging(window: FloatWindow?) {}
    fun onStopDragging(window: FloatWindow?) {}
}
