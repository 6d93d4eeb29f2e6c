/*
 * Opens the log screen after a burst of rapid taps on a TextView, using the view's tag as an Int
 * click counter. The first tap of a burst schedules a ClickCountResetTask that zeroes the counter
 * after `time` ms. The counter is read and written on every click, so the tag must already hold an
 * Int before the first click.
 */
package com.tortalix.mmcp.module.login.activity

import android.view.View
import android.widget.TextView
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.mmcp.module.home.activity.LogActivity

/**
 * 在 time 毫秒内连续点击 countSize 次后打开日志页
 */
class ClickCountListener(private val textView:TextView,private val time:Long,private val countSize:Int,private val activity: LoginActivity):View.OnClickListener{
    override fun onClick(v: View?) {
        XLog.d("${textView.tag}&&&&&", LogTag.OTHER)
        if(textView.tag as Int==0){
            textView.postDelayed(ClickCountResetTask(textView),time);
        }
        // With countSize = 5, the taps move the tag 0→1…4→5, and the sixth tap sees 5, so
        // countSize + 1 taps are needed inside the window.
        if(textView.tag as Int==countSize){
            activity.navigationActivity(LogActivity::class.java)
            textView.tag = 0
        }
        // This also runs after navigation, so the counter restarts at 1 rather than 0, and no new
        // reset task is posted for that tap.
        textView.tag = (textView.tag as Int)+1
    }
}
