/*
 * Forwards a click on a reminder dialog to one of two static handlers, picked by remindType.
 */
package com.tortalix.mmcp.module.home.activity

import android.app.AlertDialog
import android.view.View

class DialogClickListener(
    val host: Any,
    val activityId: String,
    val dialog: AlertDialog,
    val remindType: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Type 0 goes to MainActivity; every other value goes to MainNewActivity.
        when(remindType){
            0->{
                MainActivity.onHomeActivityRemind(host,activityId,dialog,v)
            }
            else->{
                MainNewActivity.onRemindClick(host,activityId,dialog,v)
            }
        }
    }
}
