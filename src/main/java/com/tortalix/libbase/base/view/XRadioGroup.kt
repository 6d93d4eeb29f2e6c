/*
 * Keeps one checked button across the children added through the three-argument addView, however
 * deep each button sits. Checking one records its id and unchecks the rest, whose own listeners
 * then hear false; checkedId drops to NO_ID when the recorded button is unchecked.
 */
package com.tortalix.libbase.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout

/**
 * A radio group whose buttons may sit deep inside each added child. At most one is checked; each
 * child's listener hears its own button change.
 */
class XRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    fun interface OnCheckChangeListener {
        fun onCheckedChanged(isChecked: Boolean, radioButton: CompoundButton)
    }

    class LayoutParams(width: Int, height: Int) : LinearLayout.LayoutParams(width, height)

    private val buttons = mutableListOf<CompoundButton>()
    var checkedId: Int = View.NO_ID
        private set

    fun addView(child: View, params: ViewGroup.LayoutParams, listener: OnCheckChangeListener?) {
        addView(child, params)
        val button = findButton(child) ?: return
        buttons.add(button)
        button.setOnCheckedChangeListener { b, isChecked ->
            if (isChecked) {
                checkedId = b.id
                buttons.filter { it !== b && it.isChecked }.forEach { it.isChecked = false }
            } else if (checkedId == b.id) {
                checkedId = View.NO_ID
            }
            listener?.onCheckedChanged(isChecked, b)
        }
    }

    /**
     * Depth-first: the view itself if it is a CompoundButton, else the first one in its subtree; a
     * child without one is still added but never joins the group.
     */
    private fun findButton(v: View): CompoundButton? = when (v) {
        is CompoundButton -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findButton(v.getChildAt(it)) }
        else -> null
    }

    fun check(id: Int) {
        // The first tracked button with that id is checked; an unknown id changes nothing.
        buttons.firstOrNull { it.id == id }?.isChecked = true
    }

    fun clearCheck() {
        buttons.forEach { it.isChecked = false }
        checkedId = View.NO_ID
    }

    override fun removeAllViews() {
        // Dropped so that check and clearCheck no longer reach buttons that were removed.
        buttons.clear()
        super.removeAllViews()
    }
}
