/*
 * Acts as a LinearLayout that draws a grid of tilted, semi-transparent repeated text under its
 * children. XML attributes, setParams or setWaterMark set the text, spacing, angle, colour and
 * size. onLayout sizes the drawing area to twice the view, and dispatchDraw paints the watermark
 * before the children. The companion values are shared by every instance: waterAlpha is read on
 * each draw, and the others only in init or setWaterMark.
 */
package com.tortalix.libbase.base.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.Keep
import com.tortalix.libbase.R
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.sp2px

@Keep
class WaterMarkLinearLayout @JvmOverloads constructor(
    context: Context, private val attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    companion object {
        /**
         * Percent from 0 to 100 as text; "20" becomes alpha 20 / 100 * 255 = 51 when drawing.
         */
        var waterAlpha = "20"
        var showWaterMark = true
        var waterTextSize = 14f
        var waterTextColor = Color.GRAY
    }

    private var mHeight = 0 // 控件的高度
    private var mWidth = 0 // 控件的宽度
    /**
     * Stays 300 until the first onLayout replaces it with twice the view width.
     */
    private var mDrawWidth = 300  // 画水印的实际宽度
    private var mDrawHeight = 300 // 画水印的实际高度
    private var waterMarkText: String? = ""
    private lateinit var paint: Paint // 画笔
    private var hSpace = 50f
    private var vSpace = 20f
    private val mScaleSize = 2
    /**
     * Views built without attributes keep -25 until setParams runs; the attribute and setParams
     * defaults are -30.
     */
    private var mDegrees = -25
    private var textColor = Color.GRAY
    private var textSize = 13f

    init {
        init(context)
    }


    /**
     * 画水印
     *
     * @param canvas
     */
    private fun drawWaterMark(canvas: Canvas) {
        // Also the path taken when setWaterMark hid the text because showWaterMark is false; only
        // the background is then visible.
        if (waterMarkText.isNullOrEmpty()) return
        val rect =
            Rect()
        paint.textSize = textSize
        paint.getTextBounds(waterMarkText, 0, waterMarkText!!.length, rect)
        val w: Int = rect.width()
        val h: Int = rect.height()
        //	h.v条文字距离 + w+h 为文字宽高
        val cellW = w + hSpace
        val cellH = h + vSpace
        // Rounds to the nearest count: a 1080 px area with 200 px text and 50 px hSpace gives 1080
        // / 250 + 0.5 = 4.82, so 4 columns.
        val maxW = (mDrawWidth / cellW + 0.5).toInt()
        val maxH = (mDrawHeight / cellH + 0.5).toInt()
        var dx: Float = hSpace / 2
        // drawText places text by its baseline, so dy adds the text height to keep the first row
        // inside the cell.
        val dy: Float = vSpace / 2 + h
        paint.color = this.textColor
        // 设置画笔透明度
        runCatching {
            // 将0-100的百分比转换为0-255的alpha值
            (waterAlpha.toInt() / 100.0 * 255).toInt()
        }.onFailure {
            if (libBaseIsDebug) {
                XLog.e("水印alpha解析异常: ${it.message}", LogTag.OTHER)
            }
        }.getOrDefault(20).let {
            paint.alpha = it
        }
        paint.isDither = true
        paint.isFilterBitmap = true
        canvas.run {
            // save and restore keep the shift and rotation from reaching the children drawn
            // afterwards.
            save() //计算出起始点，稍微偏移一点，扩大范围；
            // For a 540 px wide view the area is 1080 px, so the grid starts at -270 and reaches
            // 810, overhanging both edges so that corners stay covered after rotation.
            translate(-(mDrawWidth / 4).toFloat(), -(mDrawHeight / 4).toFloat())
            //设置画布的倾斜度
            rotate(mDegrees.toFloat(), (mDrawWidth / 2).toFloat(), (mDrawHeight / 2).toFloat())
            for (i in 0 until maxH) {
                for (j in 0 until maxW) {
                    //画文字，drawText(String text, float x, float y, Paint paint) 坐标以左下角为准；
                    drawText(waterMarkText!!, j * cellW + dx, i * cellH + dy, paint)
                }
                // Sets the offset for the next row: row 1 starts at 0, row 2 at hSpace, row 3 at 2
                // * hSpace, then the pattern repeats, so the rows are staggered.
                dx = hSpace * (i % 3)
            }
            restore()
        }
    }

    @SuppressLint("CustomViewStyleable")
    private fun init(context: Context) {
        if (attrs != null) {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.WaterMarkView, 0, 0)
            waterMarkText = typedArray.getString(R.styleable.WaterMarkView_text)
            hSpace = typedArray.getDimension(R.styleable.WaterMarkView_hSpace, 50f)
            vSpace = typedArray.getDimension(R.styleable.WaterMarkView_vSpace, 20f)
            mDegrees = typedArray.getInteger(R.styleable.WaterMarkView_degrees, -30)
            textColor = typedArray.getColor(R.styleable.WaterMarkView_textColor, Color.GRAY)
            textSize = typedArray.getDimension(R.styleable.WaterMarkView_textSize, waterTextSize)
            typedArray.recycle()
        }
        // Set here for every instance; setParams later replaces it with its bg argument.
        setBackgroundResource(android.R.color.white)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
    }

    /**
     * 控件draw的时候回调的方法
     *
     * @param canvas
     */
    public override fun dispatchDraw(canvas: Canvas) {
        // Drawing before super puts the watermark above the background and below every child.
        drawWaterMark(canvas)
        super.dispatchDraw(canvas)
    }

    // 水印绘制区域为控件尺寸的 mScaleSize 倍
    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        mWidth = width
        mHeight = height
        // With mScaleSize 2, a 540 x 960 view gets a 1080 x 1920 drawing area.
        mDrawWidth = mWidth * mScaleSize
        mDrawHeight = mHeight * mScaleSize
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val wSize = MeasureSpec.getSize(widthMeasureSpec)
        val wMode = MeasureSpec.getMode(widthMeasureSpec)
        val hSize = MeasureSpec.getSize(heightMeasureSpec)
        val hMode = MeasureSpec.getMode(heightMeasureSpec)
        // When either side is wrap_content both sides take the spec sizes, so a wrap_content side
        // fills the parent's limit and an empty watermark layer still covers the area it is given.
        if (wMode == MeasureSpec.AT_MOST || hMode == MeasureSpec.AT_MOST) { //宽或高为内容时
            setMeasuredDimension(wSize, hSize)
        }
    }

    /**
     * 设置水印参数并重绘
     *
     * @param text
     * @param hSize
     * @param vSize
     * @param degrees
     * @param bg
     */
    fun setParams(
        text: String?,
        hSize: Float = 50f,
        vSize: Float = 20f,
        degrees: Int = -30,
        bg: Int = android.R.color.white,
        textColor: Int = Color.GRAY,
        textSize: Float = 13f
    ) {
        // textSize is used directly in pixels; invalidate makes the next draw use the new values.
        waterMarkText = text
        hSpace = hSize
        vSpace = vSize
        mDegrees = degrees
        this.textColor = textColor
        this.textSize = textSize
        setBackgroundResource(bg)
        invalidate()
    }

    /**
     * 使用时调用
     *
     * @param text 字符串
     */
    fun setWaterMark(
        text: String?,
        context: Context,
        bg: Int = android.R.color.transparent
    ) {
        // A null text leaves every setting and the visibility as they are.
        text?.let {
            val newText = if (showWaterMark) text else ""
            visibility = VISIBLE
            // 字符间隔
            val h = context.dpToPx(64)
            val v = context.dpToPx(120)
            val textSize = context.sp2px(waterTextSize)

            setParams(
                newText,
                h.toFloat(),
                v.toFloat(),
                bg = bg,
                textColor = waterTextColor,
                textSize = textSize
            )
        }
    }
}
