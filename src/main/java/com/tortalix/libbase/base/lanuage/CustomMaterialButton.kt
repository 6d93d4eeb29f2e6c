/*
 * MaterialButton that passes its text through TranslateUtil.translateText on each
 * setText(CharSequence, BufferType) call, so TranslateFactory has nothing left to translate for
 * it.
 */
package com.tortalix.libbase.base.lanuage

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton

class CustomMaterialButton : MaterialButton {

    constructor(context: Context) : this(context, null)

    /**
     * The default style attribute is this library's own R.attr.materialButtonStyle, not the
     * Material library's attribute.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        com.tortalix.libbase.R.attr.materialButtonStyle
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(TranslateUtil.translateText(text), type)
    }
}
