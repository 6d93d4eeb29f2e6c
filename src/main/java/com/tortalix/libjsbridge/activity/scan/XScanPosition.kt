/*
 * Holds the options for one scan launch. equals and hashCode look only at xBundle and the contents
 * of the codeType array, so positions that differ only in viewType or the flags count as equal.
 */
package com.tortalix.libjsbridge.activity.scan

import android.os.Bundle
import androidx.annotation.Keep

@Keep
data class XScanPosition(
    val xBundle: Bundle = Bundle(),//额外参数
    val codeType: Array<CodeType> = arrayOf(CodeType.QRCODE_SCAN_TYPE),//所有支持的类型
    val viewType: Int = 1, //显示类型
    val isErrorCheck: Boolean = true,//是否开启错误检测
    val isOrientationLocked: Boolean = true,//是否强制锁定为竖屏
    val isBeepEnabled: Boolean = false,//是否开启蜂鸣
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as XScanPosition

        // Bundle does not override equals, so this compares by identity.
        if (xBundle != other.xBundle) return false
        if (!codeType.contentEquals(other.codeType)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = xBundle.hashCode()
        result = 31 * result + codeType.contentHashCode()
        return result
    }
}
