/*
 * Runnable that zeroes the TextView's click counter tag once the window ends.
 */
package com.tortalix.mmcp.module.login.activity

import android.widget.TextView

class ClickCountResetTask(private val textView:TextView):Runnable{
    override fun run() {
        textView.tag = 0
    }

}
