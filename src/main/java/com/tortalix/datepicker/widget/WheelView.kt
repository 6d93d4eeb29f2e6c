/*
 * Provides NumberPicker wheels: WheelView shows any list through toString labels and reports
 * positions, and NumberWheelView maps a numeric range onto those positions with zero-padded
 * labels.
 */
package com.tortalix.datepicker.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/** A wheel of items (shown by toString); tells [onWheelSelected] the position picked. */
open class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NumberPicker(context, attrs) {
    var data: List<Any> = emptyList()
        private set
    var onWheelSelected: ((Int) -> Unit)? = null

    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        // NumberPicker's setValue does not notify this listener, so setData and setRange never
        // fire onWheelSelected; user scrolling does.
        setOnValueChangedListener { _, _, v -> onWheelSelected?.invoke(v) }
    }

    fun setData(items: List<Any>, defaultPosition: Int = 0) {
        data = items
        displayedValues = null
        minValue = 0
        maxValue = (items.size - 1).coerceAtLeast(0)
        if (items.isNotEmpty()) displayedValues = items.map { it.toString() }.toTypedArray()
        value = defaultPosition.coerceIn(0, maxValue)
    }

    val currentPosition: Int get() = value

    fun setDefaultPosition(position: Int) {
        value = position.coerceIn(minValue, maxValue)
    }
}

/** A wheel of the numbers [min]..[max], two digits each. */
class NumberWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WheelView(context, attrs) {
    private var min = 0

    fun setRange(min: Int, max: Int, default: Int = min) {
        this.min = min
        // default - min turns a number into a position: range 2020..2030 with default 2024 selects
        // position 4, and currentNumber adds min back.
        setData((min..max).map { if (it < 10) "0$it" else "$it" }, default - min)
    }

    val currentNumber: Int get() = min + currentPosition
}
