/*
 * Singleton that holds a Camera1Control instance but offers no methods.
 */
package com.veltevex.camaralib

import com.veltevex.camaralib.controll.Camera1Control

object PCameraManagerOld: CameraInterface {
    private val camera1Control = Camera1Control()
}
