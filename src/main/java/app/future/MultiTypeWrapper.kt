/*
 * Adapts one held object to many callback, reader, lock and menu interfaces. Each override casts
 * target to the one type it needs and forwards to it, so a call works only when the instance was
 * built with a matching target; otherwise the cast throws ClassCastException. Among the overrides,
 * only onFailure and toString read the type code to choose a branch. The secondary constructors
 * fix both values, for example 26 with a big-endian ByteBuffer for the byte-reading methods. The
 * companion builds a type-25 instance from camera dynamic-range profiles or returns a shared
 * default.
 */
package app.future

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.DynamicRangeProfiles
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.j0_2
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.j2_2
import androidx.core.view.a0_2
import androidx.core.view.i0_2
import androidx.core.view.m1_2
import androidx.core.view.m2_2

import com.google.android.gms.internal.mlkit_vision_face_bundled.pa_2
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationBarView

import pickerutils.SdkCheck

import picker.HostListener
import picker.PickerFragment
import picker.ResultHost

import hosts.DisposableHost

import java.lang.ref.SoftReference
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CancellationException
import java.util.concurrent.locks.ReentrantLock

import accessibility.CommandArguments
import accessibility.ViewCommand

import callbacks.ActionCallback
import callbacks.CompletionCallback

import camera.SessionController
import camera.StringConcatUtils

import cameracompat.CharacteristicsCompat

import classmapping.ClassMapper

import descriptors.ClassSymbol
import descriptors.Descriptive
import descriptors.SourceFileRef

import dynamicrange.DynamicRangeDefaults
import dynamicrange.ProfileRanges

import eventstore.EventDbHelper
import eventstore.EventStore

import functions.ValueMapper

import graph.NeighborProvider

import headers.ByteReader
import headers.EndOfDataException

import holders.StateContainer

import locks.SimpleLock

import logging.Logger

import menus.MenuCallback
import menus.MenuEntry
import menus.MenuInfo
import menus.MenuPopup
import menus.MenuPresenterCallback

import pending.PendingFuture

import providers.ContextProvider

import quirks.DeviceQuirk
import quirks.QuirkRegistry

import registry.EntryRegistry

import results.ResultCallback

import sheet.InsetsCallback

import suppliers.ValueSupplier

import sync.CriticalSection

import text.TextViewHelper

import types.TypeInfo

import typefaces.StyleCallback

import video.EncoderSession

/**
 * No method checks that target fits the interface being called, so callers must pair each code
 * with the right target.
 */
class MultiTypeWrapper constructor(
    @JvmField val type: Int,
    @JvmField val target: Any?
) : ScanClickListener, MenuCallback, ValueSupplier, MenuPresenterCallback, CriticalSection, j2_2, ResultCallback,
    ActionCallback, ActivityResultCallback<Any?>, NeighborProvider, StyleCallback, Descriptive, FutureCallback,
    CompletionCallback, SimpleLock, ByteReader, ViewCommand, a0_2 {

    override fun onMenuModeChange(menuBuilder: MenuBuilder?) {

    }

    /**
     * The close flag z is ignored; only the menu is passed to q on the target.
     */
    override fun onMenuClosed(menuBuilder: MenuBuilder, z: Boolean) {
        (target as j0_2).q(menuBuilder)
    }

    override fun apply(
        param1: Any?
    ): PendingFuture {
        // The mapper runs synchronously before the completed future is built, so an exception from
        // apply reaches the caller directly and is not wrapped in a failed future.
        return FutureResults.immediate((target as ValueMapper).apply(param1))
    }

    /**
     * Collects each direct supertype's classifier, keeping only those whose original is a
     * ClassSymbol and swapping in the mapper's result when it has one. Supertypes with no
     * descriptor or a non-ClassSymbol original are dropped. Example: supertype A mapped to A' plus
     * one with a null descriptor gives [A'].
     */
    override fun getSuperclassesOf(param1: Any?): Iterable<*> {
        val mapper = target as ClassMapper
        val supertypes = (param1 as ClassSymbol).getTypeConstructor().getSupertypes()
        val list = ArrayList<ClassSymbol>()
        for (item in supertypes) {
            val classifier = (item as TypeInfo).getConstructor().getDescriptor()
            var mapped: ClassSymbol? = null
            val original = classifier?.getOriginal()
            val symbol = original as? ClassSymbol
            if (symbol != null) {
                // A null from map means no mapping exists, so the original symbol is kept.
                mapped = mapper.map(symbol) ?: symbol
            }
            if (mapped != null) {
                list.add(mapped)
            }
        }
        return list
    }

    /**
     * The listener field is not cleared here, so a second call notifies it again.
     */
    override fun dispose() {
        val listener = (target as DisposableHost).listener
        if (listener != null) {
            (listener as HostListener).onDispose()
        }
    }

    // Two unsigned bytes, big-endian.
    @Throws(EndOfDataException::class)
    override fun readUnsignedShort(): Int {
        // Example: bytes 0x12 then 0x34 give 0x1234 = 4660. With only one byte left, the first
        // read consumes it before the second throws EndOfDataException.
        val high: Int = readUnsignedByte().toInt()
        val low: Int = readUnsignedByte().toInt()
        return (high shl 8) or low
    }

    override fun applyIntArray(param1: Any?) {
        // Both target and argument are cast, so a non-IntArray argument throws before anything is
        // delivered.
        ResultHost.deliverResults((target as ResultHost), (param1 as IntArray))
    }


    /**
     * Deletes, in one transaction, the events older than maxAgeMs measured on the store clock, and
     * returns the deleted row count. Example: clock 10000 and maxAgeMs 3000 give cutoff 7000, so
     * rows below 7000 go and a row at exactly 7000 stays.
     */
    override fun execute(): Any {
        val store = target as EventStore
        val cutoff: Long = store.clock.getTime() - store.storeConfig.maxAgeMs
        val database = store.getDatabase()
        database.beginTransaction()
        try {
            val delete: Int = database.delete(
                "events",
                "timestamp_ms < ?",
                arrayOf<String>(cutoff.toString())
            )
            // Marking success before endTransaction makes it commit; if delete throws, the finally
            // block ends the transaction unmarked and it rolls back.
            database.setTransactionSuccessful()
            return delete
        } finally {
            database.endTransaction()
        }
    }



    /**
     * Removes only handler work posted with this menu as its token; item is unused.
     */
    override fun cancelPending(menu2: MenuBuilder, item: MenuItem?) {
        val popup = target as MenuPopup
        popup.handler.removeCallbacksAndMessages(menu2)
    }


    override fun onMenuItemSelected(menuBuilder: MenuBuilder?, menuItem: MenuItem?): Boolean {
        // The cast only checks the target type; the selection is never consumed.
        target as NavigationBarView
        return false
    }

    /**
     * A null or empty list reports an empty selection. Otherwise each Uri becomes a media entry
     * added to selectedMedia, followed by a single onResultReady call.
     */
    override fun onActivityResult(param1: Any?) {
        val list = param1 as List<*>?
        val global = target as PickerFragment
        if (list != null && list.isNotEmpty()) {
            for (index in list.indices) {
                val localMedia = global.buildLocalMedia((list[index] as Uri).toString())
                // Keeps d when SdkCheck reports support; otherwise copies e into d.
                localMedia.d =
                    if (SdkCheck.isSupported()) localMedia.d else localMedia.e
                global.selectionConfig.selectedMedia.add(localMedia)
            }
            global.onResultReady()
        } else {
            global.onSelectionEmpty()
        }
    }

    override fun onSuccess(param1: Any?) {
    }

    /**
     * Passes the open menu to the window callback with feature id 108. It returns true even when
     * no callback is set.
     */
    override fun onMenuOpened(menuBuilder: MenuBuilder): Boolean {
        val windowCallback: Window.Callback? = (target as j0_2).n.getCallback()
        if (windowCallback != null) {
            windowCallback.onMenuOpened(108, menuBuilder)
        }
        return true
    }

    /**
     * Acts only when w accepts the view: it slides the view one full width sideways, makes it
     * transparent and notifies the listener. Otherwise it returns false and leaves the view
     * untouched.
     */
    override fun perform(view: View, arguments: CommandArguments?): Boolean {
        val swipeDismissBehavior = target as SwipeDismissBehavior<View>
        if (swipeDismissBehavior.w(view)) {
            val isRtl: Boolean = view.getLayoutDirection() == 1
            // Example: f == 0 in right-to-left layout, or f == 1 in left-to-right, moves the view
            // left by its width. Any other pair, including other f values, moves it right.
            val towardsStart = ((swipeDismissBehavior.f == 0) && isRtl) || ((swipeDismissBehavior.f == 1) && !isRtl)
            var width: Int = view.getWidth()
            if (towardsStart) {
                width *= -1
            }
            view.offsetLeftAndRight(width)
            view.setAlpha(0.0f)
            swipeDismissBehavior.listener?.onDismiss(view)
            return true
        }
        return false
    }

    /**
     * Replaces the previous insets callback. The old one is removed from e.Z first, and a new one
     * built from h and these insets is attached to the window and registered. The insets are
     * returned unchanged.
     */
    override fun applyWindowInsets(view: View?, windowInsets: m2_2): m2_2 {
        val bottomSheetDialog = target as BottomSheetDialog
        val listener = bottomSheetDialog.l
        if (listener != null) {
            bottomSheetDialog.e.Z.remove(listener)
        }
        val insetsCallback =
            InsetsCallback(bottomSheetDialog.h, windowInsets)
        bottomSheetDialog.l = insetsCallback
        insetsCallback.attachToWindow(bottomSheetDialog.window)
        val behavior = bottomSheetDialog.e
        val listener2 = bottomSheetDialog.l
        val arrayList = behavior.Z
        // The contains check keeps the callback from being registered twice.
        if (!arrayList.contains(listener2)) {
            arrayList.add(listener2)
        }
        return windowInsets
    }

    /**
     * Type 19 logs and finishes the encoder session; every other type treats target as a
     * SessionController.
     */
    override fun onFailure(param1: Throwable?) {
        when (type) {
            19 -> {
                Logger.log(5, "VideoEncoderSession")
                (target as EncoderSession).finish()
                return
            }

            else -> {
                // Stopping the opener and reading the state both happen under stateLock, as one
                // step.
                synchronized(((target as SessionController).stateLock)) {
                    (target as SessionController).opener.stop()
                    val state: Int = StringConcatUtils.ordinalOf((target as SessionController).state)
                    // finishClose runs only for state ordinal 3, 5 or 6 with a failure that is not
                    // a cancellation. In every other case only the opener stop takes effect.
                    if ((state == 3 || state == 5 || state == 6) && param1 !is CancellationException) {
                        Logger.log(5, "CaptureSession")
                        (target as SessionController).finishClose()
                        return
                    }
                    return
                }
            }
        }
    }

    /**
     * Copies up to length bytes into bytes starting at index 0. It returns -1 instead of 0 when
     * the buffer is drained or length is 0. Example: 10 bytes left and length 4 copy 4.
     */
    override fun read(bytes: ByteArray, length: Int): Int {
        val byteBuffer = target as ByteBuffer
        val count = Math.min(length, byteBuffer.remaining())
        if (count == 0) return -1
        byteBuffer.get(bytes, 0, count)
        return count
    }

    /**
     * Moves the position forward by no more than the bytes remaining. Example: a request of 100
     * with 30 left moves 30 and returns 30.
     */
    override fun skip(param1: Long): Long {
        val byteBuffer = target as ByteBuffer
        val n: Int = Math.min(byteBuffer.remaining().toLong(), param1).toInt()
        (byteBuffer as Buffer).position(byteBuffer.position() + n)
        return n.toLong()
    }

    override fun toString(): String {
        when (type) {
            18 -> {
                val registry = target as EntryRegistry
                // Prints the registry followed by the keys of the Map that pa_2.a returns for
                // entries and the first EntryRegistry property.
                return "$registry: " + (pa_2.a(registry.entries, EntryRegistry.properties[0]) as Map<*, *>).keys
            }

            else -> {
                return super.toString()
            }
        }
    }

    /**
     * ReentrantLock.unlock throws IllegalMonitorStateException if the calling thread does not hold
     * the lock.
     */
    override fun unlock() {
        (target as ReentrantLock).unlock()
    }

    companion object {
        // Falls back to the default ranges below API 33 or when no profiles are reported.
        @JvmStatic
        fun fromCharacteristics(characteristics: CharacteristicsCompat): MultiTypeWrapper {
            val sdkInt = Build.VERSION.SDK_INT
            var multiTypeWrapper: MultiTypeWrapper? = null
            if (sdkInt >= 33) {
                val dynamicRangeProfiles =
                    characteristics.query(
                        CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES
                    ) as DynamicRangeProfiles?
                if (dynamicRangeProfiles != null) {
                    androidx.core.util.c.f(
                        "DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher.",
                        sdkInt >= 33
                    )
                    // Type 25 pairs this wrapper with ProfileRanges built from the reported
                    // profiles.
                    multiTypeWrapper = MultiTypeWrapper(
                        25,
                        ProfileRanges(dynamicRangeProfiles)
                    )
                }
            }
            return multiTypeWrapper ?: DynamicRangeDefaults.DEFAULT
        }
    }

    /**
     * Type 21 holds the activity through a SoftReference, so the garbage collector may clear it
     * under memory pressure.
     */
    constructor(activity: Activity) : this(
        21,
        SoftReference(activity)
    ) {
        SoftReference<Activity?>(null)
    }

    constructor(view: TextView) : this(
        4,
        TextViewHelper(view)
    )


    /**
     * Code 17 gets a new StateContainer, 28 the DeviceQuirk lookup from the shared registry, and
     * any other code a new empty LinkedHashMap.
     */
    constructor(i: Int) : this(
        type = i,
        target = when (i) {
            17 -> StateContainer()
            28 -> QuirkRegistry.shared.find(DeviceQuirk::class.java)
            else -> LinkedHashMap<Any?, Any?>()
        }
    )

    /**
     * order mutates the caller's buffer itself, so other holders of that buffer also see
     * big-endian reads; readUnsignedShort assembles its bytes by hand either way.
     */
    constructor(byteBuffer: ByteBuffer) : this(26, byteBuffer) {
        byteBuffer.order(ByteOrder.BIG_ENDIAN)
    }

    /**
     * Always reports no containing file.
     */
    override fun getContainingFile(): SourceFileRef = SourceFileRef.NONE

    @Throws(EndOfDataException::class)
    override fun readUnsignedByte(): Short {
        val byteBuffer = target as ByteBuffer
        if (byteBuffer.remaining() < 1) throw EndOfDataException()
        // Masking with 0xFF turns byte -1 into 255 instead of a negative value. An empty buffer
        // throws before the position moves.
        return (byteBuffer.get().toInt() and 0xFF).toShort()
    }

    /**
     * Cancels all pending handler work and finds the shown entry for this menu. After 200 ms it
     * runs an m1_2 task with the next shown entry, or null when the menu is last. A menu missing
     * from shownMenus leaves nothing scheduled.
     */
    override fun scheduleMenuItemChange(menu: MenuBuilder, item: MenuEntry?) {
        val popup = target as MenuPopup
        val handler = popup.handler
        // The null token clears pending work for every menu, not just this one.
        handler.removeCallbacksAndMessages(null)
        val arrayList = popup.shownMenus
        val size = arrayList.size
        var index = -1
        for (i in 0 until size) {
            if (menu === (arrayList.get(i) as MenuInfo).menu) {
                index = i
                break
            }
        }
        if (index == -1) return
        val nextIndex = index + 1
        val nextInfo: MenuInfo? = if (nextIndex < arrayList.size) arrayList.get(nextIndex) as MenuInfo else null
        // Posting with menu as token lets cancelPending remove exactly this task.
        handler.postAtTime(
            m1_2(
                this,
                nextInfo,
                item,
                menu,
                2,
                false
            ), menu, SystemClock.uptimeMillis() + 200L
        )
    }

    /**
     * A null target does nothing; otherwise the soft input tied to the view's window token is
     * hidden.
     */
    fun hideKeyboard() {
        val view = target as View?
        if (view != null) {
            (view.getContext().getSystemService("input_method") as InputMethodManager).hideSoftInputFromWindow(
                view.getWindowToken(),
                0
            )
        }
    }

    fun restoreFocus() {
        val view = target as View?
        if (view == null) {
            return
        }
        var focused: View?
        if (!view.isInEditMode() && !view.onCheckIsTextEditor()) {
            focused = view.rootView.findFocus()
        } else {
            view.requestFocus()
            focused = view
        }
        if (focused == null) {
            // Falls back to the content view when nothing is focused.
            focused = view.rootView.findViewById<View>(android.R.id.content)
        }
        // i0_2 is posted only when the chosen view's window has focus.
        if (focused != null && focused.hasWindowFocus()) {
            focused.post(i0_2(focused, 0))
        }
    }

    /**
     * Blocks until the lock is acquired; each call needs a matching unlock from the same thread.
     */
    override fun lock() {
        (target as ReentrantLock).lock()
    }

    override fun applyTypeface(typeface: Typeface?) {
        val textHelper = target as com.google.android.material.internal.d_2
        // i(false) runs only when m returns true for the new typeface.
        if (textHelper.m(typeface)) {
            textHelper.i(false)
        }
    }

    override fun get(): Any? {
        // Each call builds a new EventDbHelper on the provider's context, with version 4.
        val context = (target as ContextProvider).get() as Context
        return EventDbHelper(context, "com.google.android.datatransport.events", 4)
    }

}
