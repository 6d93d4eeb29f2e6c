/*
 * Turns one dialog part into a view. build keeps the context and dialog, wraps what getLayoutRes
 * returns in a new FrameLayout holder, passes the inner view to init and returns the holder.
 * setContentView and getContentView work on that holder's one child, so before build they do
 * nothing and return null.
 */
package cn.ixsatro.bottomdialog.interfaces

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.ixsatro.bottomdialog.BottomDialog

/**
 * One part (header, content or footer) of a [BottomDialog]. [getLayoutRes] gives a layout id, a
 * View, or -1 when [init] sets the view itself with [setContentView].
 */
abstract class ContentBuilder {
    lateinit var dialog: BottomDialog
    lateinit var context: Context
    private var holder: FrameLayout? = null

    abstract fun getLayoutRes(): Any

    abstract fun init(view: View)

    abstract fun updateContent(type: Int, data: Any? = null)

    fun build(context: Context, dialog: BottomDialog): View {
        this.context = context
        this.dialog = dialog
        val h = FrameLayout(context)
        holder = h
        // A View is first taken from any old parent. An Int of 0 or less, or any other type, gives
        // init the empty holder.
        val view = when (val res = getLayoutRes()) {
            is View -> res.also { (it.parent as? ViewGroup)?.removeView(it); h.addView(it) }
            is Int -> if (res > 0) LayoutInflater.from(context).inflate(res, h, false).also { h.addView(it) } else h
            else -> h
        }
        init(view)
        return h
    }

    fun setContentView(view: View) {
        holder?.apply {
            removeAllViews()
            (view.parent as? ViewGroup)?.removeView(view)
            addView(view)
        }
    }

    fun getContentView(): View? = holder?.takeIf { it.childCount > 0 }?.getChildAt(0)
}
