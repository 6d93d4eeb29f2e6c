/*
 * Text view that translates its text through TranslateUtil unless it is flagged as holding server
 * data, in which case translation also depends on TranslateUtil.isDataTranslateEnabled().
 */
package com.tortalix.libbase.base.lanuage

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.tortalix.libbase.R

class CustomTextView : AppCompatTextView {

    /**
     * Set from the serverData XML attribute or from setServerData; it is read only by setText.
     */
    private var isServerData = false

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // The superclass constructor applies the XML text before this block runs, so that first
        // setText still sees isServerData as false and translates.
        attrs?.let {
            val typedArr = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView)
            isServerData = typedArr.getBoolean(R.styleable.CustomTextView_serverData, false)
            typedArr.recycle()
        }
    }

    fun setServerData(serverData: Boolean) {
        isServerData = serverData
    }

    /**
     * Server data is translated only when data translation is enabled; any other text is always
     * translated.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        if (isServerData) {
            if (TranslateUtil.isDataTranslateEnabled()) {
                super.setText(TranslateUtil.translateText(text), type)
            } else {
                super.setText(text, type)
            }
        } else {
            super.setText(TranslateUtil.translateText(text), type)
        }
    }
}
