/*
 * Builds a horizontal title bar in code from three children added in order: a left slot holding a
 * tinted back icon, a centred single-line title, and a right slot. Both slots have zero width and
 * weight 1, so they split the leftover space equally and keep the title centred. Text, colour,
 * sizes and boldness come from XML attributes when the bar is inflated, or from fixed defaults in
 * the one-argument constructor. setBackParams can change the back icon afterwards.
 */
package com.tortalix.libbase.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.Keep
import com.tortalix.libbase.R
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.lanuage.CustomTextView
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.getDrawableWH

@Keep
class CustomBar : LinearLayout {
    private lateinit var backIcon: ImageView
    lateinit var title: CustomTextView
    lateinit var leftView: FrameLayout
    lateinit var rightView: FrameLayout

    constructor(context: Context) : super(context) {
        initView("", Color.BLACK, context.dpToPx(30), -1f, false)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        val ta = context.obtainStyledAttributes(attrs, R.styleable.CustomBar)
        val titleStr = ta.getString(R.styleable.CustomBar_customBarTitle)
        val titleColor = ta.getColor(R.styleable.CustomBar_customBarTitleColor, Color.BLACK)
        // getDimension returns pixels, so the 30dp default is converted first, then truncated to
        // Int.
        val backIconSize = ta.getDimension(R.styleable.CustomBar_customBarBackSize, context.dpToPx(30).toFloat()).toInt()
        // -1f marks "no size given" and is mapped to a 20sp default in initView; any other value
        // is already in pixels.
        val titleSize = ta.getDimension(R.styleable.CustomBar_customBarTitleSize, -1f)
        val isBold = ta.getBoolean(R.styleable.CustomBar_customBarTitleBold, false)
        initView(titleStr, titleColor, backIconSize, titleSize, isBold)
        // Recycled only after every attribute has been read and passed on.
        ta.recycle()
    }

    private fun initView(titleStr: String?, titleColor: Int, backIconSize: Int, titleSize: Float, isBold: Boolean) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        leftView = FrameLayout(context).apply {
            layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT).apply { weight = 1f }
            val back = ImageView(context).apply {
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                layoutParams = FrameLayout.LayoutParams(backIconSize, backIconSize).apply {
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    setMargins(context.dpToPx(10), 0, 0, 0)
                }
                background = context.getDrawableWH(R.drawable.back)
                backgroundTintList = ColorStateList.valueOf(titleColor)
                // Kept so setBackParams can reach the icon later; this is the only place it is
                // assigned.
                backIcon = this
            }
            addView(back)
            // The whole left slot, not only the icon, triggers back navigation; the cast requires
            // the bar's context to be a BaseActivity.
            setOnClickListener {
                (context as BaseActivity<*>).onBackPressedDispatcher.onBackPressed()
            }
        }
        addView(leftView)
        title = CustomTextView(context).apply {
            if (titleSize == -1f) {
                textSize = 20f
            } else {
                // The attribute value is already in pixels, so the pixel unit keeps it from being
                // scaled a second time.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
            }
            text = titleStr ?: ""
            setTextColor(titleColor)
            isSingleLine = true
            gravity = Gravity.CENTER
            ellipsize = TextUtils.TruncateAt.END
            // Caps the title width at 250dp, so long text is cut with an ellipsis at the end
            // instead of squeezing the side slots.
            maxWidth = context.dpToPx(250)
            if (isBold) {
                paint.isFakeBoldText = true
            }
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }
        addView(title)
        rightView = FrameLayout(context).apply {
            // The 10dp right padding mirrors the back icon's 10dp left margin.
            setPadding(0, 0, context.dpToPx(10), 0)
            layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT).apply { weight = 1f }
        }
        addView(rightView)
    }

    /**
     * A null argument leaves that property as it is; size is in pixels and is applied to both
     * width and height, and reassigning layoutParams makes the icon lay out again.
     */
    fun setBackParams(colorStateList: ColorStateList? = null, size: Int? = null) {
        colorStateList?.let { backIcon.backgroundTintList = it }
        size?.let {
            val params = backIcon.layoutParams
            params.width = size
            params.height = size
            backIcon.layoutParams = params
        }
    }
}
