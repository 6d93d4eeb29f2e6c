/*
 * Page-level actions a browser host provides to its hosted page.
 */
package com.tortalix.libjsbridge

interface IBrowser {
    fun isShowFloatHome(): Boolean

    fun sendScreenCapture()
}
