/*
 * Toolbar whose title goes through TranslateUtil.translateText in its setTitle(CharSequence)
 * override.
 */
package com.tortalix.libbase.base.lanuage

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar

class CustomToolbar : Toolbar {

    constructor(context: Context) : this(context, null)

    /**
     * Uses the AppCompat toolbarStyle theme attribute as the default style for XML inflation.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        androidx.appcompat.R.attr.toolbarStyle
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    override fun setTitle(title: CharSequence?) {
        super.setTitle(TranslateUtil.translateText(title))
    }
}
