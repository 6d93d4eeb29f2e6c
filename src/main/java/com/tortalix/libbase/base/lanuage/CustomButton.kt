/*
 * Button whose text goes through TranslateUtil.translateText in the setText(CharSequence,
 * BufferType) override, the overload that TextView's other text setters and its XML text attribute
 * end up calling.
 */
package com.tortalix.libbase.base.lanuage

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class CustomButton : AppCompatButton {

    constructor(context: Context) : this(context, null)

    /**
     * Uses the theme's buttonStyle as the default style, so instances inflated from XML keep
     * normal button styling.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(
        context, attrs, android.R.attr.buttonStyle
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
