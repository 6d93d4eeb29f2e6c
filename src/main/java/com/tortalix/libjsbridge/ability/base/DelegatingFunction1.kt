/*
 * Wraps twelve unrelated callbacks in one Function1 type. The integer niming and two stored
 * arguments are fixed at construction, so an instance calls the same target with the same first
 * two values each time. Only the argument given to invoke changes, and invoke casts all three
 * values to the chosen target's parameter types.
 */
package com.tortalix.libjsbridge.ability.base

import android.hardware.camera2.CameraManager
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.extension.DeviceAbility
import com.tortalix.libjsbridge.ability.extension.RecordAbility
import com.tortalix.libjsbridge.ability.extension.Speech2Ability
import com.tortalix.libjsbridge.activity.FaceDetectionActivity
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import com.tortalix.mmcp.module.agora.dialog.BottomDialogHelper
import com.tortalix.mmcp.module.agora.dialog.ChangeCompereItemBuilder
import com.tortalix.mmcp.module.agora.dialog.ManagerEmployeeSItemBuilder
import com.tortalix.mmcp.module.home.activity.NetStateActivity
import tasks.SpeechCollapseTask
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.r_2
import kotlin.sequences.`SequencesKt___SequencesKt$minus$1`
import kotlinx.coroutines.android.HandlerContext
import okhttp3.internal.cache.DiskLruCache

/**
 * 按 niming 分发到对应方法的 Function1 代理
 */
class DelegatingFunction1(
    val niming: Int,
    val firstArg: Any?,
    val secondArg: Any?
) : Function1<Any?, Any?> {

    /**
     * Each branch casts with as, so arguments of the wrong runtime type throw ClassCastException
     * when invoke runs, not when the instance is built. A null cast to a non-null type also fails
     * with an exception.
     */
    override fun invoke(thirdArg: Any?): Any? {
        // Values 0 to 10 pick fixed targets. Any other niming, negative or above 10, falls to the
        // last branch.
        return when (niming) {
            0 -> RequestAbility.onFileReceived(firstArg as CallBackFunction, secondArg as RequestAbility, thirdArg as File)
            // In this branch the stored arguments are swapped: secondArg is the DeviceAbility and
            // firstArg is the callback, which is the layout the secondary constructor builds.
            1 -> DeviceAbility.onImageSaveRequested(secondArg as DeviceAbility, firstArg as CallBackFunction, thirdArg as File)
            2 -> RecordAbility.onRecordData(firstArg as RecordAbility, secondArg as WebFragment, thirdArg as ByteArray)
            3 -> Speech2Ability.onKeyboardHeightChanged(firstArg as View, secondArg as Speech2Ability, thirdArg as Int)
            4 -> Speech2Ability.onSpeechTouch(firstArg as AppCompatImageView, secondArg as Speech2Ability, thirdArg as MotionEvent)
            5 -> FaceDetectionActivity.onCameraPermissionResult(firstArg as CameraManager, secondArg as FaceDetectionActivity, thirdArg as Boolean)
            6 -> ChangeCompereItemBuilder.createItemView(firstArg as BottomDialogHelper, secondArg as ChangeCompereItemBuilder, thirdArg as Int)
            7 -> ManagerEmployeeSItemBuilder.createItemView(firstArg as BottomDialogHelper, secondArg as ManagerEmployeeSItemBuilder, thirdArg as Int)
            8 -> NetStateActivity.updateWifiTip(firstArg as NetStateActivity, secondArg as String, thirdArg as Int)
            // Only firstArg is cast here; secondArg and thirdArg pass through as Any?.
            9 -> `SequencesKt___SequencesKt$minus$1`.a(firstArg as r_2, secondArg, thirdArg)
            10 -> HandlerContext.b(firstArg as HandlerContext, secondArg as SpeechCollapseTask, thirdArg as Throwable)
            else -> DiskLruCache.Editor.a(firstArg as DiskLruCache, secondArg as DiskLruCache.Editor, thirdArg as IOException)
        }
    }

    /**
     * Builds niming 1 with function in firstArg and activity in secondArg. For example,
     * DelegatingFunction1(ability, cb).invoke(file) ends in
     * DeviceAbility.onImageSaveRequested(ability, cb, file).
     */
    constructor(activity: DeviceAbility, function: CallBackFunction) : this(1, function, activity)
}
