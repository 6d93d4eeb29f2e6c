package com.tortalix.libjsbridge.activity.facedetect

/**
 * 活体检测动作类型
 */
enum class LivenessActionType {
    BLINK,         // 眨眼
    SHAKE_HEAD,    // 摇头
    NOD,           // 点头
    OPEN_MOUTH,    // 张嘴
    /**
     * Lets a result always carry a non-null action even when none was required.
     */
    NONE           // 无动作要求
}
