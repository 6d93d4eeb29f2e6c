package floatwindow

/** A deferred step on [FloatWindow.handler]: kind 1 applies the window's layout params once it shows. */
class FloatWindowTask(private val window: FloatWindow, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1) window.updateLayoutParams()
    }
}
