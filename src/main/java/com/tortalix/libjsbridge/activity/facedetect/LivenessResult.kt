/*
 * Carries a liveness check outcome, the action that was checked and a message, and is Parcelable
 * so it can be passed in a Bundle or Intent.
 */
package com.tortalix.libjsbridge.activity.facedetect

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * 活体检测结果
 */
@Keep
@Parcelize
data class LivenessResult(
    val passed: Boolean,
    val actionType: LivenessActionType,
    val message: String
) : Parcelable {

    override fun toString(): String {
        return "LivenessResult(passed=$passed, actionType=$actionType, message=$message)"
    }
    
}
