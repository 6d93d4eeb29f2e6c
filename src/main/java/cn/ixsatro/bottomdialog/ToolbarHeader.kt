/*
 * Builds its header view in code as a Toolbar and keeps a reference to it, so later title changes
 * reach the bar that is shown.
 */
package cn.ixsatro.bottomdialog

import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.Toolbar
import cn.ixsatro.bottomdialog.interfaces.ContentBuilder

/** The title header of a [BottomDialog]; a menu given by [menuRes] dismisses the dialog when tapped. */
class ToolbarHeader(title: String, val round: Boolean = false, val center: Boolean = false) : ContentBuilder() {
    var menuRes: Int = 0
    private var toolbar: Toolbar? = null
    var title: String = title
        set(value) {
            field = value
            toolbar?.title = value
        }

    override fun getLayoutRes(): Any = -1

    override fun init(view: View) {
        val bar = Toolbar(context)
        bar.title = title
        if (center) bar.setTitleMargin(0, 0, 0, 0)
        if (menuRes != 0) {
            bar.inflateMenu(menuRes)
            // Any menu item dismisses the dialog, whichever item was tapped.
            bar.setOnMenuItemClickListener { dialog.dismiss(); true }
        }
        toolbar = bar
        setContentView(bar)
        (bar.layoutParams as? android.widget.FrameLayout.LayoutParams)?.gravity = Gravity.CENTER_VERTICAL
    }

    override fun updateContent(type: Int, data: Any?) {
        toolbar?.title = title
    }
}
