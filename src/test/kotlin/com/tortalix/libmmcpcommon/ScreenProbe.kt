package com.tortalix.libmmcpcommon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * What a screen shows, read the way a user meets it (the tests run with native graphics): the size and place of
 * its views, the controls and texts that are 0 px, off the screen or covered, a picture of it, and a touch.
 */
object ScreenProbe {
    private fun name(v: View) = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() ?: "#${v.id}" else ""

    private fun box(v: View) = IntArray(2).also { v.getLocationInWindow(it) }.let { Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) }

    private fun scrolls(v: View) = v is ScrollView || v is NestedScrollView || v is HorizontalScrollView || v is RecyclerView || v is AbsListView || v is WebView

    private fun inScroller(v: View): Boolean = (v.parent as? View)?.let { scrolls(it) || inScroller(it) } ?: false

    /** A control a user touches, or a text or picture a user reads. */
    private fun meant(v: View) = v.hasOnClickListeners() || (v is TextView && (!v.text.isNullOrBlank() || !v.hint.isNullOrBlank())) ||
        (v is ImageView && (v.drawable != null || v.background != null))

    private fun shown(root: View): List<View> = if (!root.isShown) emptyList() else
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList())

    /** The view a touch at (x, y) in window coordinates reaches: the topmost one that takes it. */
    fun hit(v: View, x: Int, y: Int): View? {
        if (v.visibility != View.VISIBLE || !box(v).contains(x, y)) return null
        if (v is ViewGroup) {
            val kids = (0 until v.childCount).map { v.getChildAt(it) }.withIndex().sortedWith(compareBy({ it.value.z }, { it.index })).reversed()
            kids.firstNotNullOfOrNull { hit(it.value, x, y) }?.let { return it }
        }
        return v.takeIf { it.isClickable || it.isLongClickable }
    }

    /** The part of [root] that lies on the display. */
    private fun screen(root: View) = box(root).apply { root.resources.displayMetrics.let { intersect(0, 0, it.widthPixels, it.heightPixels) } }

    private fun within(v: View?, outer: View): Boolean = v != null && (v === outer || within(v.parent as? View, outer))

    /**
     * Each control or text under [root] that is 0 px, off the screen or cut off by its parent (unless a scrolling
     * parent brings it in), or (a control) covered by another at its middle.
     */
    fun faults(root: View): List<String> {
        val screen = screen(root)
        return shown(root).filter { meant(it) }.mapNotNull { v ->
            val b = box(v)
            val seen = Rect().takeIf { v.getGlobalVisibleRect(it) && it.intersect(screen) }
            val what = "${v.javaClass.simpleName} ${name(v)} ${(v as? TextView)?.text ?: ""} at $b"
            val top = if (v.isClickable) hit(root, b.centerX(), b.centerY()) else v
            when {
                v.width <= 0 || v.height <= 0 -> "0 px: $what"
                seen?.contains(b.centerX(), b.centerY()) != true -> if (inScroller(v)) null else "off the screen: $what"
                !within(top, v) -> "covered by ${top?.let { "${it.javaClass.simpleName} ${name(it)}" }}: $what"
                else -> null
            }
        }
    }

    /** Each shown view, nested, with its place and size in px. */
    fun dump(root: View): String = buildString {
        fun walk(v: View, depth: Int) {
            if (!v.isShown) return
            val b = box(v)
            append("  ".repeat(depth)).append("${v.javaClass.simpleName} ${name(v)} [${b.left},${b.top} ${v.width}x${v.height}]")
            (v as? TextView)?.let { t -> append(" \"${t.text ?: ""}\"${if (t.hint.isNullOrEmpty()) "" else " hint \"${t.hint}\""}") }
            if (v.isClickable) append(" clickable")
            append('\n')
            (v as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { walk(g.getChildAt(it), depth + 1) } }
        }
        walk(root, 0)
    }

    /** Saves what [root] shows to target/screens/[file].png. */
    fun save(root: View, file: String) {
        if (root.width == 0 || root.height == 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screens/$file.png").apply { parentFile.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** A finger on the middle of [v]: it has a size, lies on the screen (scrolled to), and the touch reaches it. */
    fun tap(v: View) {
        v.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true)
        ShadowLooper.idleMainLooper()
        val root = v.rootView
        val b = box(v)
        assertTrue("0 px: ${name(v)} $b", v.width > 0 && v.height > 0)
        assertTrue("off the screen: ${name(v)} $b in ${screen(root)}", screen(root).contains(b.centerX(), b.centerY()))
        val at = SystemClock.uptimeMillis()
        fun touch(action: Int) = MotionEvent.obtain(at, SystemClock.uptimeMillis(), action, b.exactCenterX(), b.exactCenterY(), 0).also { root.dispatchTouchEvent(it); it.recycle() }
        touch(MotionEvent.ACTION_DOWN)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        val pressed = shown(root).firstOrNull { it.isPressed }
        assertTrue("not reached by a touch: ${name(v)} $b, ${pressed?.let { name(it) } ?: "nothing"} took it", within(pressed, v))
        touch(MotionEvent.ACTION_UP)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
    }
}
