/*
 * Fires a callback after repeated taps within a time window, keeping the running count in
 * textView.tag, which must already hold an Int.
 */
package com.tortalix.libmmcpcommon.utils

import android.view.View
import android.widget.TextView
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog

class ClickCountListener : View.OnClickListener {
    lateinit var textView: TextView
    lateinit var callBack: () -> Unit
    var countSize: Int = 0
    var time: Long = 0
    override fun onClick(v: View?) {
        XLog.d("${textView.tag}&&&&&", LogTag.OTHER)
        if (textView.tag as Int == 0) {
            textView.postDelayed(ClickCountResetRunnable(textView), time)
        }
        // With countSize 4, the fifth tap fires the callback, and the count then restarts at 1.
        if (textView.tag as Int == countSize) {
            callBack.invoke()
            textView.tag = 0
        }
        textView.tag = textView.tag as Int + 1
    }

}
