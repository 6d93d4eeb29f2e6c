package floatwindow

/** Told when a [FloatWindow] is dismissed. */
interface FloatWindowListener {
    fun onWindowCancel(window: FloatWindow)
}
