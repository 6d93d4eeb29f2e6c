/*
 * Holds one integer kind and one untyped target, and each method casts target to the type it needs
 * and then reads, changes or forwards to it. The constructor used fixes both fields, and kind
 * changes behaviour only in onSuccess and toString. Calling a method whose cast does not match the
 * stored target throws a cast exception. The main groups are: Bluetooth scan, connect and write
 * calls on an fb.c manager; spinner and refresh-state handling on a SmartRefreshLayout;
 * ContentInfo accessors; builder overrides that return this; and video capture, face-option event
 * logging and recorder callbacks. getInstance lazily creates a shared kind-0 host whose target is
 * a thread pool.
 */
package app.core

import app.emoji.y_2
import android.animation.ValueAnimator
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.le.ScanSettings
import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import android.provider.MediaStore
import android.text.TextUtils
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.e0_2
import androidx.appcompat.app.p0_2
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.k1_2
import androidx.core.content.FileProvider
import androidx.core.view.m1_2
import androidx.databinding.ViewDataBinding
import androidx.databinding.v_2
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.internal.mlkit_vision_face_bundled.a0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.bg_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.ob_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.pb_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.ta_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.ua_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.va_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.wa_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.xa
import com.google.android.gms.internal.mlkit_vision_face_bundled.ya_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.zzst
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.service.ForegroundService
import com.plugin.veltevex.bluetoothlib.factory.IPublic
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.simple.SimpleComponent
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import e7.u_2
import e7.z_2
import java.io.File
import java.util.Objects
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import k0.q0_2
import l4.p_2
import md.f0_2
import md.i0_2
import md.t_2
import md.w
import n5.o_2
import s.a1_2

/**
 * One host type implements every listed interface, so an instance must be built with the target
 * that the interfaces the caller uses expect. For example, the ContentInfo accessors need the
 * ContentInfo constructor, and the Bluetooth methods need an fb.c target passed through the (kind,
 * target) constructor.
 */
class ComponentHost :
    y0.j_2, k1_2, e.k_2, androidx.core.view.g_2, v_2, com.google.android.material.internal.h_2, df.e_2, b6.b, na.c, ua.d_2,
    ActivityResultCallback<Any?>, IPublic, j7.d_2, a0.c, va.c, t_2 {

    /**
     * Read only by onSuccess, where 19 selects the la.b path, and by toString, where 4 selects the
     * ContentInfo form. The secondary constructors fix it at 7, 5 or 4.
     */
    @JvmField
    val kind: Int

    /**
     * The only mutable state, shared by every method. It stays null after the (kind, flag)
     * constructor. Methods that cast with a nullable type (reconnect, isBluetoothEnabled,
     * registerBluetoothReceiver, scanDevices, setListener) return quietly on null, while the
     * others need it set.
     */
    @JvmField
    var target: Any? = null

    /**
     * Kind 26 gets a p_2 built with 500L, and every other kind gets a fresh thread pool.
     * getInstance passes 0, so the shared instance holds a pool.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            26 -> {
                this.target = p_2(500L)
            }
            else -> {
                // Standard ThreadPoolExecutor rules apply here. Five core threads run first, then
                // up to 50 tasks queue, and only a full queue starts threads 6 to 25. Extra
                // threads end after 20 s idle. With no task finished, task 56 starts the sixth
                // thread, up to 75 tasks are accepted, and task 76 is rejected.
                this.target = ThreadPoolExecutor(5, 25, 20L, TimeUnit.SECONDS,
                    LinkedBlockingDeque<Runnable>(50))
            }
        }
    }

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * The flag is ignored and target is left null, so only the null-tolerant methods can be used
     * on this instance.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(viewGroup: ViewGroup) {
        this.kind = 7
        this.target = viewGroup.overlay
    }

    /**
     * The binding and field id are wrapped together with this host in an androidx.databinding.y_2,
     * which becomes the target.
     */
    constructor(bind: ViewDataBinding, fieldId: Int) {
        this.kind = 5
        this.target = androidx.databinding.y_2(bind, fieldId, this)
    }

    /**
     * Kind 4 makes b, getSource, x, z and toString read this ContentInfo.
     */
    constructor(contentInfo: ContentInfo) {
        this.kind = 4
        this.target = contentInfo
    }

    companion object {

        /**
         * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
         * built host.
         */
        @JvmField
        @Volatile
        var instance: ComponentHost? = null

        /**
         * Double-checked creation. The outer check skips locking once the instance exists. The
         * inner check, under the class lock, stops two threads that both saw null from each
         * creating a host.
         */
        @JvmStatic
        fun getInstance(): ComponentHost {
            if (instance == null) {
                synchronized(ComponentHost::class.java) {
                    if (instance == null) {
                        instance = ComponentHost(0)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Needs a p0_2 target. If its overflow menu is showing, the window callback is told that panel
     * 108 closed. Otherwise panel 108 is reported opened only when onPreparePanel for panel 0
     * returns true.
     */
    override fun A(menuBuilder: MenuBuilder) {
        val menuHost: p0_2 = this.target as p0_2
        val windowCallback: Window.Callback = menuHost.b_3
        if (menuHost.a.a.isOverflowMenuShowing()) {
            windowCallback.onPanelClosed(108, menuBuilder)
        } else if (windowCallback.onPreparePanel(0, null, menuBuilder)) {
            windowCallback.onMenuOpened(108, menuBuilder)
        }
    }

    /**
     * This and the other t_2 overrides below that return this ignore their arguments, so chained
     * builder calls leave the host unchanged and keep returning the same object.
     */
    override fun B(): t_2 {
        return this
    }

    override fun C(visibility: md.p_2): t_2 {
        return this
    }

    /**
     * Forwards to the layout's g with the target offset, 0 and the layout's B and h fields, and
     * returns whatever animator g yields, possibly null. setRefreshState uses it to bring a
     * displaced spinner back to 0.
     */
    fun animateTo(offset: Int): ValueAnimator? {
        val layout: SmartRefreshLayout = this.target as SmartRefreshLayout

        return layout.g(
            offset,
            0,
            layout.B,
            layout.h
        )
    }

    /**
     * The manager runs c() and d() first, then cancels classic discovery and stops the LE scan
     * that uses callback m, the same callback scanDevices starts. A null device or a device with
     * no name reports a(5, 30003). An exception from connectGatt reports a(5, 30001). A successful
     * call stores the GATT in g, which reconnect and sendCommand rely on.
     */
    fun connectDevice(device: BluetoothDevice?) {
        val manager: fb.c = this.target as fb.c
        manager.c()
        manager.d()
        manager.f.cancelDiscovery()
        manager.f.getBluetoothLeScanner().stopScan(manager.m)
        if (device != null && device.getName() != null) {
            try {
                manager.g = device.connectGatt(manager.c, false, manager.n, 2)
            } catch (error: Exception) {
                manager.a(5, 30001)
            }
        } else {
            manager.a(5, 30003)
        }
    }

    /**
     * Returns true only when an earlier connectDevice stored a GATT and its connect() accepts the
     * request. A null target or no stored GATT gives false.
     */
    fun reconnect(): Boolean {
        val manager: fb.c? = this.target as fb.c?
        if (manager != null) {
            manager.c()
            val gatt: BluetoothGatt? = manager.g
            if (gatt != null && gatt.connect()) {
                return true
            }
        }

        return false
    }

    /**
     * False when there is no manager or its adapter f is null, otherwise the adapter's own enabled
     * flag.
     */
    fun isBluetoothEnabled(): Boolean {
        val manager: fb.c? = this.target as fb.c?
        if (manager == null) {
            return false
        }
        val adapter: BluetoothAdapter? = manager.f
        return adapter != null && adapter.isEnabled()
    }

    // Moves header, content and footer to the given spinner offset and updates the refresh state while dragging
    fun moveSpinner(spinner: Int, isDragging: Boolean) {
        val layout: SmartRefreshLayout = this.target as SmartRefreshLayout
        val footerContentFlag: Boolean = layout.I
        val headerContentFlag: Boolean = layout.H
        val footerTriggerRate: Float = layout.f1
        val headerTriggerRate: Float = layout.e1
        val kernel: ComponentHost = layout.m1
        // An unchanged spinner returns early unless the header's or the footer's g() is true. In
        // that case the call continues, so that component still gets its drag update.
        if (layout.d == spinner) {
            val header: jb.c? = layout.h1
            if (header == null || !(header as SimpleComponent).g()) {
                val footer: jb.b? = layout.i1
                if (footer == null || !(footer as SimpleComponent).g()) {
                    return
                }
            }
        }
        // The previous spinner is kept because later branches compare old and new values to decide
        // when to reposition the content, the header and the footer, and when to invalidate.
        val oldSpinner: Int = layout.d
        layout.d = spinner
        if (isDragging) {
            val state: kb.b = layout.o1
            // State changes happen only while the o1 state has f or g set. With header height 200
            // and rate 1.2, a spinner of 241 gives ReleaseToRefresh unless n1 is
            // ReleaseToTwoLevel. A spinner of 100 gives PullDownToRefresh. A negative spinner past
            // the footer threshold with V false gives ReleaseToLoad. Zero changes nothing.
            if (state.f || state.g) {
                if (spinner > (if (headerTriggerRate < 10.0f) layout.W0 * headerTriggerRate else headerTriggerRate)) {
                    if (layout.n1 != kb.b.ReleaseToTwoLevel) {
                        kernel.setRefreshState(kb.b.ReleaseToRefresh)
                    }
                } else if (-spinner > (if (footerTriggerRate < 10.0f) layout.Y0 * footerTriggerRate else footerTriggerRate) && !layout.V) {
                    kernel.setRefreshState(kb.b.ReleaseToLoad)
                } else if (spinner < 0 && !layout.V) {
                    kernel.setRefreshState(kb.b.PullUpToLoad)
                } else if (spinner > 0) {
                    kernel.setRefreshState(kb.b.PullDownToRefresh)
                }
            }
        }

        val content: ob.a_2? = layout.j1
        val fixedStyle: kb.c = kb.c.d
        if (content != null) {
            var contentOffset: Int
            var moved: Boolean
            // For spinner 50 with content following the header, the offset is 50. For spinner 50
            // with content fixed and old spinner -30, the offset is 0 and moved is true, which
            // pulls the content back from its footer position.
            if (spinner >= 0) {
                if (layout.m(headerContentFlag, layout.h1)) {
                    contentOffset = spinner
                    moved = true
                } else if (oldSpinner >= 0) {
                    contentOffset = 0
                    moved = false
                } else {
                    contentOffset = 0
                    moved = true
                }
            } else {
                contentOffset = 0
                moved = false
            }

            // A spinner of 0 runs both blocks, and this one wins. If the footer moves content, the
            // offset is the spinner. If the content was under a header (old spinner above 0),
            // moved becomes true with offset 0, which snaps the content back.
            if (spinner <= 0) {
                if (layout.m(footerContentFlag, layout.i1)) {
                    contentOffset = spinner
                    moved = true
                } else if (oldSpinner > 0) {
                    moved = true
                }
            }

            if (moved) {
                layout.j1.d(contentOffset, layout.u, layout.v)
                // With V, W and J all set and a fixed-style footer enabled by l(E), the footer is
                // translated by max(0, offset). Upward pulls leave it at 0 and only downward
                // offsets move it.
                if (layout.V && layout.W && layout.J) {
                    val footer: jb.a_2? = layout.i1
                    if (footer != null && footer.getSpinnerStyle() == fixedStyle && layout.l(layout.E)) {
                        layout.i1.getView().setTranslationY(Math.max(0, contentOffset).toFloat())
                    }
                }

                val scaleStyle: kb.c = kb.c.e
                val headerRedraw: Boolean
                // The header side needs redrawing when F is set with a scale-style header, or when
                // q1 is nonzero. setComponentOffset sets q1, so a nonzero q1 forces redraws
                // regardless of style. The footer uses G and r1 the same way.
                if ((!layout.F || layout.h1 == null || layout.h1.getSpinnerStyle() != scaleStyle) && layout.q1 == 0) {
                    headerRedraw = false
                } else {
                    headerRedraw = true
                }

                val footerRedraw: Boolean
                if ((!layout.G || layout.i1 == null || layout.i1.getSpinnerStyle() != scaleStyle) && layout.r1 == 0) {
                    footerRedraw = false
                } else {
                    footerRedraw = true
                }

                // Invalidates only when a side that needs redrawing is the side the content moved
                // toward, or the side it was on before.
                if (headerRedraw && (contentOffset >= 0 || oldSpinner > 0) || footerRedraw && (contentOffset <= 0 || oldSpinner < 0)) {
                    layout.invalidate()
                }
            }
        }

        // Also runs when the spinner just left positive values, so the header gets a final update.
        // For example, old 40 and new -10 give offset max(-10, 0) = 0.
        if ((spinner >= 0 || oldSpinner > 0) && layout.h1 != null) {
            val offset = Math.max(spinner, 0)
            val headerHeight = layout.W0
            val headerMaxRate: Float = layout.c1
            // With header height 200, max rate 2.5 and trigger rate 1.0, maxDrag is 500. A spinner
            // of 100 then gives percent 0.5, and 200 gives 1.0.
            val maxDrag = (if (headerMaxRate < 10.0f) headerMaxRate * headerHeight else headerMaxRate).toInt()
            val percent = offset * 1.0f / (if (headerTriggerRate < 10.0f) headerTriggerRate * headerHeight else headerTriggerRate)
            // The header is updated only when l(D) holds, or when the state is RefreshFinish and
            // the user is not dragging.
            if (layout.l(layout.D) || layout.n1 == kb.b.RefreshFinish && !isDragging) {
                // layout.d now equals the new spinner, so repositioning and the i() callback
                // happen only when the spinner actually changed.
                if (oldSpinner != layout.d) {
                    // A fixed-style header is only translated. It invalidates when q1 is nonzero,
                    // the Paint k1 exists and the content does not follow the header.
                    if (layout.h1.getSpinnerStyle() == fixedStyle) {
                        layout.h1.getView().setTranslationY(layout.d.toFloat())
                        if (layout.q1 != 0 && layout.k1 != null && !layout.m(headerContentFlag, layout.h1)) {
                            layout.invalidate()
                        }
                    } else if (layout.h1.getSpinnerStyle().c) {
                        val view: View = layout.h1.getView()
                        val layoutParams: ViewGroup.LayoutParams? = view.getLayoutParams()
                        val params: ViewGroup.MarginLayoutParams
                        if (layoutParams is ViewGroup.MarginLayoutParams) {
                            params = layoutParams
                        } else {
                            params = SmartRefreshLayout.B1
                        }

                        view.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                view.getMeasuredWidth(),
                                1073741824
                            ),
                            View.MeasureSpec.makeMeasureSpec(
                                Math.max(
                                    layout.d - params.bottomMargin - params.topMargin,
                                    0
                                ), 1073741824
                            )
                        )
                        val leftMargin = params.leftMargin
                        val top = params.topMargin + layout.a1
                        view.layout(
                            leftMargin,
                            top,
                            view.getMeasuredWidth() + leftMargin,
                            view.getMeasuredHeight() + top
                        )
                    }

                    (layout.h1 as SimpleComponent).i(
                        isDragging,
                        percent,
                        offset,
                        headerHeight,
                        maxDrag
                    )
                }

                // While dragging, the horizontal touch position l goes to h() as a fraction of the
                // width. For example, l = 270 on width 1080 gives 0.25. A width of 0 is replaced
                // by 1 so the division cannot fail.
                if (isDragging && (layout.h1 as SimpleComponent).g()) {
                    val touchX = layout.l.toInt()
                    val width = layout.getWidth()
                    val ratio = layout.l / (if (width == 0) 1 else width)
                    (layout.h1 as SimpleComponent).h(ratio, touchX, width)
                }
            }
        }

        // Mirrors the header block for the footer. The offset is the negated negative spinner, so
        // -60 gives 60, and the non-dragging state that still allows updates is kb.b.y.
        if ((spinner <= 0 || oldSpinner < 0) && layout.i1 != null) {
            val offset = -Math.min(spinner, 0)
            val footerHeight = layout.Y0
            val footerMaxRate: Float = layout.d1
            val maxDrag = (if (footerMaxRate < 10.0f) footerMaxRate * footerHeight else footerMaxRate).toInt()
            val percent = offset * 1.0f / (if (footerTriggerRate < 10.0f) footerTriggerRate * footerHeight else footerTriggerRate)
            if (layout.l(layout.E) || layout.n1 == kb.b.y && !isDragging) {
                if (oldSpinner != layout.d) {
                    if (layout.i1.getSpinnerStyle() == fixedStyle) {
                        layout.i1.getView().setTranslationY(layout.d.toFloat())
                        if (layout.r1 != 0 && layout.k1 != null && !layout.m(footerContentFlag, layout.i1)) {
                            layout.invalidate()
                        }
                    } else if (layout.i1.getSpinnerStyle().c) {
                        val view: View = layout.i1.getView()
                        val layoutParams: ViewGroup.LayoutParams? = view.getLayoutParams()
                        val params: ViewGroup.MarginLayoutParams
                        if (layoutParams is ViewGroup.MarginLayoutParams) {
                            params = layoutParams
                        } else {
                            params = SmartRefreshLayout.B1
                        }

                        view.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                view.getMeasuredWidth(),
                                1073741824
                            ),
                            View.MeasureSpec.makeMeasureSpec(
                                Math.max(
                                    -layout.d - params.bottomMargin - params.topMargin,
                                    0
                                ), 1073741824
                            )
                        )
                        val leftMargin = params.leftMargin
                        val topMargin = params.topMargin
                        // The footer's bottom edge is the layout's measured height plus the top
                        // margin minus b1, and the view is laid out upward from there by its own
                        // measured height.
                        val bottom = layout.getMeasuredHeight() + topMargin - layout.b1
                        view.layout(
                            leftMargin,
                            bottom - view.getMeasuredHeight(),
                            view.getMeasuredWidth() + leftMargin,
                            bottom
                        )
                    }

                    (layout.i1 as SimpleComponent).i(
                        isDragging,
                        percent,
                        offset,
                        footerHeight,
                        maxDrag
                    )
                }

                // Same touch-ratio rule as the header, with zero width replaced by 1.
                if (isDragging && (layout.i1 as SimpleComponent).g()) {
                    val touchX = layout.l.toInt()
                    val width = layout.getWidth()
                    val ratio = layout.l / (if (width == 0) 1 else width)
                    (layout.i1 as SimpleComponent).h(ratio, touchX, width)
                }
            }
        }
    }

    /**
     * Scales matrix o by f around the point (f1, f2) and then calls a(). The scale applies when
     * d() is below g, or whenever f < 1, so shrinking is allowed even at the g limit.
     */
    fun zoomImage(f: Float, f1: Float, f2: Float) {
        val zoomHelper: o_2 = this.target as o_2
        if (zoomHelper.d() < zoomHelper.g || f < 1.0f) {
            zoomHelper.o.postScale(f, f, f1, f2)
            zoomHelper.a()
        }
    }

    /**
     * A null target does nothing. Otherwise the manager runs c(), enables the adapter, and
     * registers for adapter state changes, discovery start and finish, devices found and bond
     * changes. The receiver e0_2(2, manager) is created on the first call and kept in h, so later
     * calls register that same object.
     */
    fun registerBluetoothReceiver() {
        val manager = this.target as fb.c? ?: return
        manager.c()
        manager.f.enable()
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED")
        intentFilter.addAction("android.bluetooth.device.action.FOUND")
        intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED")
        intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED")
        intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED")
        if (manager.h == null) {
            manager.h = e0_2(2, manager)
        }
        manager.c.registerReceiver(manager.h, intentFilter)
    }

    /**
     * Despite its name, this stores a colour. It goes to q1 for the header or r1 for the footer,
     * and any other component is ignored. The Paint k1 is created only when the first nonzero
     * colour arrives. moveSpinner treats a nonzero q1 or r1 as needing redraws.
     */
    fun setComponentOffset(simpleComponent: SimpleComponent, color: Int) {
        val smartRefreshLayout = this.target as SmartRefreshLayout
        if (smartRefreshLayout.k1 == null && color != 0) {
            smartRefreshLayout.k1 = Paint()
        }
        if (simpleComponent == smartRefreshLayout.h1) {
            smartRefreshLayout.q1 = color
        } else if (simpleComponent == smartRefreshLayout.i1) {
            smartRefreshLayout.r1 = color
        }
    }

    /**
     * Clears the list i and any pending 1001 message. If the adapter exists, it stops any
     * discovery and the LE scan on callback m before starting a new one, so only one scan uses m.
     * A BLE scan uses report delay 0, so results arrive without batching. The classic path logs
     * the result of startDiscovery and the enabled flag.
     */
    fun scanDevices(isScanBle: Boolean) {
        val manager: fb.c = this.target as fb.c? ?: return
        val scanCallback: fb.a_2 = manager.m
        manager.c()
        manager.i.clear()
        val handler: Handler = manager.l
        handler.removeMessages(1001)
        if (manager.f != null) {
            if (manager.f.isDiscovering()) {
                manager.f.cancelDiscovery()
            }
            manager.f.getBluetoothLeScanner().stopScan(scanCallback)
            if (isScanBle) {
                val builder: ScanSettings.Builder = ScanSettings.Builder()
                builder.setScanMode(0)
                builder.setReportDelay(0L)
                manager.f.getBluetoothLeScanner().startScan(null, builder.build(), scanCallback)
                XLog.d("开始搜索BLE蓝牙", LogTag.OTHER)
            } else {
                XLog.d(
                    "开始搜索设备" + manager.f.startDiscovery() + ":" + manager.f.isEnabled(),
                    LogTag.OTHER
                )
            }

            // Message 1001 is re-posted for 30000 ms on every call, so each new scan restarts the
            // 30-second window.
            handler.sendEmptyMessageDelayed(1001, 30000L)
        }
    }

    /**
     * Writes only when k.getCommandService() yields a characteristic and connectDevice has stored
     * a GATT. Otherwise the buffer is dropped. The value is set on the characteristic before
     * writeCharacteristic sends it.
     */
    fun sendCommand(buffer: ByteArray?) {
        val manager = this.target as fb.c
        val characteristic: BluetoothGattCharacteristic? = manager.k.getCommandService()
        if (characteristic != null && manager.g != null) {
            Objects.toString(characteristic.getUuid())
            fb.f_2.a(buffer)
            characteristic.setValue(buffer)
            manager.g.writeCharacteristic(characteristic)
        }
    }

    /**
     * fb.c is assignable to fb.e_2, so the listener is stored in its d field. A null target
     * ignores the call, and a null listener clears d.
     */
    fun setListener(listener: fb.d_2?) {
        val manager: fb.e_2 = this.target as fb.c? ?: return
        manager.d = listener
    }

    /**
     * Header-side states (ordinals 1, 3, 5, 7 and 9) become the main state through o() when n1.g
     * is false and l(D) holds, and otherwise are only recorded with setViceState. Footer-side
     * states become vice states when l(E) fails, n1.g is set, or V, J and W are all true; ordinals
     * 2 and 6 also check n1.h. Ordinal 8 and unlisted ordinals go straight to o().
     */
    fun setRefreshState(refreshState: kb.b) {
        val smartRefreshLayout = this.target as SmartRefreshLayout
        var isOpen = smartRefreshLayout.J

        when (refreshState.ordinal) {
            0 -> {
                // If n1 is ReleaseToRefresh and d is 0, the state is set directly to None. If n1
                // is None and d is 120, the spinner animates back to 0. If n1 is None and d is 0,
                // nothing happens.
                if (smartRefreshLayout.n1 == kb.b.None || smartRefreshLayout.d != 0) {
                    if (smartRefreshLayout.d != 0) {
                        animateTo(0)
                    }
                } else {
                    smartRefreshLayout.o(kb.b.None)
                }
            }
            1 -> {
                if (!smartRefreshLayout.n1.g && smartRefreshLayout.l(smartRefreshLayout.D)) {
                    smartRefreshLayout.o(kb.b.PullDownToRefresh)
                } else {
                    smartRefreshLayout.setViceState(kb.b.PullDownToRefresh)
                }
            }
            2 -> {
                if (!smartRefreshLayout.l(smartRefreshLayout.E) || smartRefreshLayout.n1.g || smartRefreshLayout.n1.h || (smartRefreshLayout.V && isOpen && smartRefreshLayout.W)) {
                    smartRefreshLayout.setViceState(kb.b.PullUpToLoad)
                } else {
                    smartRefreshLayout.o(kb.b.PullUpToLoad)
                }
            }
            3 -> {
                if (!smartRefreshLayout.n1.g && smartRefreshLayout.l(smartRefreshLayout.D)) {
                    // A cancel state is applied and then immediately replaced by None, so it never
                    // stays current. The footer cancel at ordinal 4 does the same.
                    smartRefreshLayout.o(kb.b.PullDownCanceled)
                    setRefreshState(kb.b.None)
                } else {
                    smartRefreshLayout.setViceState(kb.b.PullDownCanceled)
                }
            }
            4 -> {
                if (!smartRefreshLayout.l(smartRefreshLayout.E) || smartRefreshLayout.n1.g || (smartRefreshLayout.V && isOpen && smartRefreshLayout.W)) {
                    smartRefreshLayout.setViceState(kb.b.PullUpCanceled)
                } else {
                    smartRefreshLayout.o(kb.b.PullUpCanceled)
                    setRefreshState(kb.b.None)
                }
            }
            5 -> {
                if (!smartRefreshLayout.n1.g && smartRefreshLayout.l(smartRefreshLayout.D)) {
                    smartRefreshLayout.o(kb.b.ReleaseToRefresh)
                } else {
                    smartRefreshLayout.setViceState(kb.b.ReleaseToRefresh)
                }
            }
            6 -> {
                if (!smartRefreshLayout.l(smartRefreshLayout.E) || smartRefreshLayout.n1.g || smartRefreshLayout.n1.h || (smartRefreshLayout.V && isOpen && smartRefreshLayout.W)) {
                    smartRefreshLayout.setViceState(kb.b.ReleaseToLoad)
                } else {
                    smartRefreshLayout.o(kb.b.ReleaseToLoad)
                }
            }
            7 -> {
                if (!smartRefreshLayout.n1.g && smartRefreshLayout.l(smartRefreshLayout.D)) {
                    smartRefreshLayout.o(kb.b.ReleaseToTwoLevel)
                } else {
                    smartRefreshLayout.setViceState(kb.b.ReleaseToTwoLevel)
                }
            }
            9 -> {
                if (!smartRefreshLayout.n1.g && smartRefreshLayout.l(smartRefreshLayout.D)) {
                    smartRefreshLayout.o(kb.b.RefreshReleased)
                } else {
                    smartRefreshLayout.setViceState(kb.b.RefreshReleased)
                }
            }
            10 -> {
                if (!smartRefreshLayout.l(smartRefreshLayout.E) || smartRefreshLayout.n1.g) {
                    smartRefreshLayout.setViceState(kb.b.LoadReleased)
                } else {
                    smartRefreshLayout.o(kb.b.LoadReleased)
                }
            }
            11 -> smartRefreshLayout.setStateRefreshing(true)
            12 -> smartRefreshLayout.setStateLoading(true)
            else -> {
                smartRefreshLayout.o(refreshState)
            }
        }
    }

    /**
     * Each settings field equal to 2 enables its option: classifications from e, landmarks from d,
     * contours from f. c equal to 2 selects ACCURATE, otherwise FAST, and h and g are copied as
     * they are. The options are then logged as an event, not used to detect anything here.
     */
    fun detectFaces(settings: zzst, eventType: pb_2?, eventStatus: ob_2?) {
        val options = zg.b()
        options.d = if (settings.e == 2) ua_2.ALL_CLASSIFICATIONS else ua_2.NO_CLASSIFICATIONS
        options.c_3 = if (settings.d == 2) wa_2.ALL_LANDMARKS else wa_2.NO_LANDMARKS
        options.f = if (settings.f == 2) va_2.ALL_CONTOURS else va_2.NO_CONTOURS
        options.e = if (settings.c == 2) xa.ACCURATE else xa.FAST
        options.h = settings.h
        options.g = settings.g
        val faceOptions = ya_2(options)

        val createEvent = if (eventType === pb_2.OPTIONAL_MODULE_FACE_DETECTION_CREATE) 1 else 0
        val eventLogger = this.target as bg_2
        val firebaseApp = eventLogger.e
        val hashMap = eventLogger.i
        val initMillis = SystemClock.elapsedRealtime()
        // Logs at most once per event type every 30 s of elapsedRealtime. A first log at 1000 ms
        // means 20000 is skipped, exactly 31000 is skipped because the gap is not greater than
        // 30000, and 31001 logs.
        if (hashMap.get(eventType) == null || initMillis - (hashMap.get(eventType) as Long) > TimeUnit.SECONDS.toMillis(
                30L
            )
        ) {
            hashMap.put(eventType, initMillis)
            val event: a0_2 = a0_2()
            val payload = y_2(9, false)
            payload.d = faceOptions
            payload.e = eventStatus
            event.e = ta_2(payload)
            val message = q3.b(event, createEvent)
            val projectId: String
            // The id comes from the logger's e object via c() when its e() is true, and otherwise
            // from o6.d_2.c.a applied to the logger's g. The message is then sent through the
            // f9.j_2 executor off the calling thread.
            if (firebaseApp.e()) {
                projectId = firebaseApp.c() as String
            } else {
                projectId = o6.d_2.c.a(eventLogger.g)
            }
            val task = m1_2(eventLogger, message, eventType, projectId, 1)
            f9.j_2.INSTANCE.execute(task)
        }
    }

    // video capture
    override fun a() {
        val fragment = this.target as ka.b
        if (!e7.o_2.b(fragment.getActivity())) {
            fragment.y()
            val intent = Intent("android.media.action.VIDEO_CAPTURE")
            if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                fragment.k()
                ForegroundService.c
                val context: Context = fragment.k()
                val config: la.a_2 = fragment.f
                val empty = TextUtils.isEmpty(config.E)
                val emptyPath = ""
                val fileName: String
                if (empty) {
                    fileName = ""
                } else if (config.b) {
                    fileName = config.E
                } else {
                    fileName = System.currentTimeMillis().toString() + "_" + config.E
                }
                val uri: Uri?
                if (e7.v_2.a() && TextUtils.isEmpty(config.G)) {
                    val mimeType = config.f
                    val applicationContext = context.getApplicationContext()
                    val uris = arrayOf<Uri?>(null)
                    val externalStorageState = Environment.getExternalStorageState()
                    val dateTaken = z_2.d(System.currentTimeMillis())
                    val values = ContentValues(3)
                    if (TextUtils.isEmpty(fileName)) {
                        values.put("_display_name", za.a_2.c("VID_"))
                    } else if (fileName.lastIndexOf(".") == -1) {
                        values.put("_display_name", za.a_2.c("VID_"))
                    } else {
                        values.put("_display_name", fileName.replace(Regex(fileName.substring(fileName.lastIndexOf("."))), ""))
                    }
                    values.put("mime_type", if (TextUtils.isEmpty(mimeType) || mimeType.startsWith("image")) "video/mp4" else mimeType)
                    if (e7.v_2.a()) {
                        values.put("datetaken", dateTaken)
                        values.put("relative_path", Environment.DIRECTORY_MOVIES)
                    }
                    if (externalStorageState == "mounted") {
                        uris[0] = applicationContext.getContentResolver()
                            .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                    } else {
                        uris[0] = applicationContext.getContentResolver()
                            .insert(MediaStore.Video.Media.INTERNAL_CONTENT_URI, values)
                    }
                    uri = uris[0]
                    // config.J records where the video will land: the content URI string, or an
                    // empty string when the insert gave null. The file branch below records an
                    // absolute path instead.
                    config.J = if (uri != null) uri.toString() else emptyPath
                } else {
                    val file: File = u_2.b(context, 2, fileName, config.d, config.G)
                    config.J = file.getAbsolutePath()
                    uri = FileProvider.d(context, context.getPackageName() + ".luckProvider", file)
                }
                // The camera is launched only with a target URI, passing the quick-capture,
                // duration and quality settings. Request code 909 identifies the result when it
                // returns.
                if (uri != null) {
                    intent.putExtra("output", uri)
                    intent.putExtra("android.intent.extra.quickCapture", fragment.f.Q)
                    intent.putExtra("android.intent.extra.durationLimit", fragment.f.l)
                    intent.putExtra("android.intent.extra.videoQuality", fragment.f.k)
                    fragment.startActivityForResult(intent, 909)
                }
            }
        }
    }

    /**
     * This accessor, getSource, x and z all need the ContentInfo target set by the kind-4
     * constructor.
     */
    override fun b(): ClipData? {
        return (this.target as ContentInfo).getClip()
    }

    /**
     * Hands back the stored target cast to kf.c rather than building anything new.
     */
    override fun build(): md.u_2 {
        return this.target as kf.c
    }

    override fun c(parameters: List<*>): t_2 {
        return this
    }

    override fun cmdToCmdString(command: Int): String? {
        return (this.target as fb.c).cmdToCmdString(command)
    }

    override fun d(memberKind: Int): t_2 {
        return this
    }

    override fun e(receiver: md.p0_2?): t_2 {
        return this
    }

    override fun f(): t_2 {
        return this
    }

    /**
     * Always returns false, whatever the menu or item.
     */
    override fun g(menuBuilder: MenuBuilder?, menuItem: MenuItem?): Boolean {
        return false
    }

    /**
     * Every call builds a new e6.g_2 from a fresh f9.b, a fresh d9.a_2, the shared e6.a_2.f
     * defaults and the value the a0.i_2 target provides.
     */
    override fun get(): Any {
        val primary = f9.b()
        val secondary: d9.a_2 = d9.a_2()
        val providedValue: e6.j_2 = (this.target as a0.i_2).get() as e6.j_2
        val defaults: e6.a_2 = e6.a_2.f
        return e6.g_2(primary, secondary, defaults, providedValue)
    }

    override fun getSource(): Int {
        return (this.target as ContentInfo).getSource()
    }

    override fun h(): t_2 {
        return this
    }

    override fun i(): t_2 {
        return this
    }

    /**
     * Intentionally empty, so lifecycle notifications are ignored.
     */
    override fun j(owner: LifecycleOwner) {
    }

    override fun k(type: hf.y_2): t_2 {
        return this
    }

    override fun l(): t_2 {
        return this
    }

    /**
     * Stores the completer in the chain's d field, after a check that d is still null carrying the
     * set-once message. It returns a label such as "FutureChain[" plus the chain's own string plus
     * "]".
     */
    override fun m(completer: y0.i_2?): Any {
        val futureChain: a0.d_2 = this.target as a0.d_2

        androidx.core.util.c.f(
            "The result can only set once!",
            futureChain.d == null
        )
        futureChain.d = completer
        return "FutureChain[" + futureChain + "]"
    }

    override fun n(name: qe.e_2): t_2 {
        return this
    }

    /**
     * Walks the list that w.i returns for the parent and classId.a, in order. The first ef.d_2
     * whose k.o(classId) is non-null wins, and the result is null when no candidate matches.
     */
    override fun o(classId: qe.b): df.d_2? {
        val parent = this.target as i0_2
        for (candidate in w.i(parent, classId.a) as ArrayList<f0_2>) {
            if (candidate is ef.d_2) {
                val descriptor = candidate.k.o(classId)
                if (descriptor != null) {
                    return descriptor
                }
            }
        }
        return null
    }

    /**
     * A null URI, as from a cancelled pick, goes straight to x(). Otherwise a media entry is built
     * from the URI string, and d is kept when e7.v_2.a() is true or replaced by e otherwise. j()
     * runs only when h(media, false) returns 0, and any other return falls back to x().
     */
    override fun onActivityResult(result: Any?) {
        val uri = result as Uri?
        val fragment: ka.b = this.target as fa.u_2
        if (uri == null) {
            fragment.x()
            return
        }
        val media: LocalMedia = fragment.g(uri.toString())
        media.d = if (e7.v_2.a()) media.d else media.e
        if (fragment.h(media, false) == 0) {
            fragment.j()
        } else {
            fragment.x()
        }
    }

    /**
     * Kind 19 ignores the result and calls h() on the a field of owner.c. Every other kind ignores
     * the list and moves the q0_2 recorder with h(O).
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            19 -> {
                val done = result as Void?
                val owner = this.target as la.b
                val callback = owner.c as j7.e_2
                callback.a.h()
            }
            else -> {
                val list = result as List<*>?
                a1_2.c(3, "Recorder")
                val recorder: q0_2 = this.target as q0_2
                recorder.h(recorder.O)
            }
        }
    }

    /**
     * Forwards the fixed value va.b.b to the target's n().
     */
    override fun p() {
        (this.target as ka.b).n(va.b.b)
    }

    override fun pack(name: String?, data: ByteArray?): ByteArray? {
        return (this.target as fb.c).pack(name, data)
    }

    override fun q(parameters: List<*>): t_2 {
        return this
    }

    /**
     * Failure path for the recorder, guarded by a check that n is set. It calls h(8) when y is
     * null and h(6) otherwise. The error itself affects nothing beyond being converted to a
     * string.
     */
    override fun r(error: Throwable?) {
        val recorder: q0_2 = this.target as q0_2
        androidx.core.util.c.f(
            "In-progress recording shouldn't be null",
            recorder.n != null
        )
        Objects.toString(error)
        a1_2.c(3, "Recorder")
        if (recorder.y == null) {
            recorder.h(8)
        } else {
            recorder.h(6)
        }
    }

    override fun realAudioFormat(): String? {
        return (this.target as fb.c).realAudioFormat()
    }

    override fun s(): t_2 {
        return this
    }

    /**
     * Never returns normally: it always throws whatever b.j builds from the value.
     */
    override fun t(value: Any?) {
        throw b.j(value)
    }

    /**
     * Kind 4 prints "ContentInfoCompat{" plus the wrapped ContentInfo's own string plus "}". Other
     * kinds use the default Object form.
     */
    override fun toString(): String {
        when (kind) {
            4 -> return "ContentInfoCompat{" + this.target as ContentInfo + "}"
            else -> return super.toString()
        }
    }

    override fun u(extensionReceiver: md.y_2?): t_2 {
        return this
    }

    override fun updateOta(file: File?) {
        (this.target as fb.c).updateOta(file)
    }

    /**
     * Always throws ClassCastException, whatever value is passed.
     */
    override fun v(value: Any?) {
        throw ClassCastException()
    }

    override fun w(owner: md.k_2): t_2 {
        return this
    }

    override fun x(): Int {
        return (this.target as ContentInfo).getFlags()
    }

    override fun y(additionalAnnotations: nd.h_2): t_2 {
        return this
    }

    /**
     * Returns the same ContentInfo reference stored by the constructor, so changes to it are
     * shared with this host.
     */
    override fun z(): ContentInfo {
        return this.target as ContentInfo
    }
}
