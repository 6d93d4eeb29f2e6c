/*
 * Wraps twelve fixed calls behind a no-argument function. The constructor stores a kind number and
 * two untyped values. When invoke runs, it casts those values to the types the selected call needs
 * and returns that call's result. One object can therefore stand wherever a () -> Any? is
 * expected, with the work chosen by number.
 */
package com.tortalix.libjsbridge.util

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import androidx.window.reflection.ReflectionUtils
import cn.ixsatro.bottomdialog.interfaces.ContentBuilder
import cn.ixsatro.bottomdialog.util.`ListChangeToNotify$1`
import cn.ixsatro.bottomdialog.util.ObservableList
import com.tortalix.libbase.base.view.SwitchView
import com.tortalix.libmmcpcommon.app.CommonAPP
import com.tortalix.libmmcpcommon.app.`CommonAPP$onCreate$3`
import com.tortalix.mmcp.module.home.activity.listActivity.ConfigListActivity
import com.tortalix.mmcp.module.home.activity.listActivity.`LoginFingerAdapter$listBindOver$1`
import java.lang.reflect.Method
import kotlin.jvm.internal.u_2
import kotlinx.serialization.internal.EnumSerializer
import kotlinx.serialization.internal.ObjectSerializer
import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.http2.Http2Stream
import org.koin.core.instance.ResolutionContext
import org.koin.core.instance.ScopedInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.scope.Scope

/**
 * Nothing checks target and argument when the object is built, so a mismatched pair fails only
 * when invoke runs and the cast throws; a null passed where a non-null type is cast also throws.
 */
class DispatchInvoker(val kind: Int, val target: Any?, val argument: Any?) : () -> Any? {
    override fun invoke(): Any? {
        // Each kind needs one fixed pair of types, e.g. kind 5 needs an Http2Connection target and
        // an Http2Stream argument. Any kind outside 0 through 10, negatives included, falls to the
        // last branch rather than being rejected.
        return when (kind) {
            0 -> onBluetoothPermissionDenied(target as AlertDialog, argument as (Bitmap) -> Unit)
            1 -> `CommonAPP$onCreate$3`.triggerSpeechFloatClick(target as CommonAPP, argument as Activity)
            2 -> EnumSerializer.a(target as EnumSerializer<*>, argument as String)
            3 -> ObjectSerializer.b(target as String, argument as ObjectSerializer<*>)
            4 -> `ListChangeToNotify$1`.a(target as ContentBuilder, argument as ObservableList<*>)
            5 -> Http2Connection.ReaderRunnable.c(target as Http2Connection, argument as Http2Stream)
            6 -> Http2Connection.ReaderRunnable.a(target as Http2Connection, argument as u_2)
            7 -> ReflectionUtils.a(target as Class<*>, argument as Method)
            8 -> ScopedInstanceFactory.a(target as ScopedInstanceFactory<*>, argument as ResolutionContext)
            9 -> ScopedInstanceFactory.b(target as ScopedInstanceFactory<*>, argument as Scope)
            10 -> SingleInstanceFactory.a(target as SingleInstanceFactory<*>, argument as ResolutionContext)
            else -> `LoginFingerAdapter$listBindOver$1`.openBiometricSettings(target as SwitchView, argument as ConfigListActivity)
        }
    }
}
