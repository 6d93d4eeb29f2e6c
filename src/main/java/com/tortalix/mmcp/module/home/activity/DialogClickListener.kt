package com.tortalix.mmcp.module.home.activity

import android.app.AlertDialog
import android.view.View
import kotlin.jvm.internal.Ref

class DialogClickListener(
    val host: Ref.ObjectRef<*>,
    val value: String,
    val dialog: AlertDialog,
    val type: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Type 0 goes to MainActivity; every other value goes to MainNewActivity.
        when(type){
            0->{
                MainActivity.onHomeActivityRemind(host,value,dialog,v)
            }
            else->{
                MainNewActivity.onRemindClick(host,value,dialog,v)
            }
        }
    }
}
