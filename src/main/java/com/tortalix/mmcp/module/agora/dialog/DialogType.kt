/*
 * Four plain constants with no fields or methods; callers compare them by identity.
 */
package com.tortalix.mmcp.module.agora.dialog

import androidx.annotation.Keep

/**
 * 弹框类型
 */
@Keep
enum class DialogType {
    LEAVE,
    EMPLOYEES,
    SHARE,
    MANAGER_EMPLOYEES;
}
