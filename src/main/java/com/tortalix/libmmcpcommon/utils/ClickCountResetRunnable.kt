/*
 * Posted by ClickCountListener to zero the tap count after its window.
 */
package com.tortalix.libmmcpcommon.utils

import android.widget.TextView

class ClickCountResetRunnable(private val textView: TextView) : Runnable {
    override fun run() {
        textView.tag = 0
    }
}
