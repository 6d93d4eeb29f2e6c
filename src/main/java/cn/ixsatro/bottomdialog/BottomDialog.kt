/*
 * Builds a bottom sheet from the settings of a BottomDialogBuilder, which it links back to itself.
 * One inflated layout has header, content and footer slots, each filled by the builder's
 * ContentBuilder, and the header bar and footer are hidden when their builder is missing. Colours,
 * rounded corners, a top background view and the peek height are applied next.
 */
package cn.ixsatro.bottomdialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.ixsatro.bottomdialog.builder.BottomDialogBuilder
import cn.ixsatro.bottomdialog.databinding.DialogContentBinding
import cn.ixsatro.bottomdialog.interfaces.ContentBuilder
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A bottom sheet made of an optional header, a content and a footer, each given by a [ContentBuilder]. */
class BottomDialog(val builder: BottomDialogBuilder) : BottomSheetDialog(builder.context) {
    val binding: DialogContentBinding = DialogContentBinding.inflate(layoutInflater)
    val headerBuilder: ContentBuilder? get() = builder.headerBuilder
    val contentBuilder: ContentBuilder? get() = builder.contentBuilder
    val footerBuilder: ContentBuilder? get() = builder.footerBuilder

    init {
        builder.dialog = this
        setContentView(binding.root)
        place(builder.headerBuilder, binding.headerContainer)
        place(builder.contentBuilder, binding.content)
        place(builder.footerBuilder, binding.footerContent)
        binding.appbarLay.visibility = if (builder.headerBuilder == null) View.GONE else View.VISIBLE
        binding.footerContainer.visibility = if (builder.footerBuilder == null) View.GONE else View.VISIBLE
        builder.backgroundColor?.let { binding.contentBg.setBackgroundColor(it) }
        builder.navBgColor?.let { binding.fillNav.setBackgroundColor(it) }
        if (builder.isContentRound) {
            binding.bsRoot.background = GradientDrawable().apply {
                // With no background colour the rounded shape is filled white; the 12 dp radius is
                // scaled by density, e.g. 36 px at density 3.
                setColor(builder.backgroundColor ?: android.graphics.Color.WHITE)
                cornerRadius = 12 * context.resources.displayMetrics.density
            }
        }
        builder.topBackGround?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            binding.contentBg.addView(it, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // A positive peekHeight wins; otherwise it is a share of the screen height, e.g. 0.5 of
        // 2000 px gives 1000. With both defaults peek is 0 and nothing is changed.
        val peek = if (builder.peekHeight > 0) builder.peekHeight
        else (context.resources.displayMetrics.heightPixels * builder.peekHeightProportion).toInt()
        if (peek > 0) {
            behavior.peekHeight = peek
            // A non-expandable sheet is fixed at the peek height.
            if (!builder.isExpandable) binding.bsRoot.layoutParams.height = peek
        }
    }

    private fun place(b: ContentBuilder?, container: FrameLayout) {
        // The slot is cleared first; a null builder leaves it empty.
        container.removeAllViews()
        b ?: return
        container.addView(b.build(context, this))
    }

    companion object {
        /** Runs [action] on a new builder, makes the dialog and, unless [show] is false, shows it. */
        @JvmStatic
        fun builder(context: Context, show: Boolean = true, action: BottomDialogBuilder.() -> Unit): BottomDialog {
            val b = BottomDialogBuilder(context)
            b.action()
            return BottomDialog(b).also { if (show) it.show() }
        }
    }
}
