package cn.ixsatro.bottomdialog.util

import android.os.Handler
import android.os.Looper

/** A list that tells its listeners (on the UI thread) after every change. */
class ObservableList<T>(private val list: MutableList<T> = mutableListOf()) : AbstractMutableList<T>() {
    private val listeners = mutableListOf<() -> Unit>()

    fun addListener(l: () -> Unit) {
        listeners.add(l)
    }

    fun removeListener(l: () -> Unit) {
        listeners.remove(l)
    }

    private fun changed() = runOnUi { listeners.forEach { it() } }

    override val size: Int get() = list.size
    override fun get(index: Int): T = list[index]
    override fun set(index: Int, element: T): T = list.set(index, element).also { changed() }
    override fun add(index: Int, element: T) = list.add(index, element).also { changed() }
    override fun removeAt(index: Int): T = list.removeAt(index).also { changed() }
    override fun addAll(elements: Collection<T>): Boolean = list.addAll(elements).also { changed() }
    override fun clear() = list.clear().also { changed() }
}

/** Runs [block] now when on the main thread, else posts it there. */
fun runOnUi(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block()
    else Handler(Looper.getMainLooper()).post(block)
}
