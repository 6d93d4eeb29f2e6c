/*
 * Subclass of ICameraControl that fixes the log tag and a frame rate of 15.
 */
package com.veltevex.camaralib.controll

@Deprecated("有些事情camera2不能改变，恢复原始样式")
class Camera1Control : ICameraControl() {
    override val TAG: String = "Camera1Control"
    override val mFrameRate: Int = 15

}
