/*
 * Takes the authCode extra from the launching intent and hands it at once to the login screen,
 * then closes itself.
 */
package com.tortalix.mmcp.ddauth

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.mmcp.module.login.activity.LoginActivity

class DDAuthActivity : AppCompatActivity() {

    companion object {
        val DDLOGIN = "DDLOGIN"
        val AUTH_CODE = "AUTH_CODE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val authCode = intent.getStringExtra("authCode")
        // 授权码属于敏感凭据，日志中仅记录是否存在
        XLog.d("authCode:${if (authCode.isNullOrEmpty()) "" else "***"}", LogTag.OTHER)
        // Sends the code under AUTH_CODE, as an empty string when it is missing, along with
        // DDLOGIN set to true.
        navigationActivity(LoginActivity::class.java, params = mapOf(AUTH_CODE to authCode.nullTOEmpty(), DDLOGIN to true))
        // Finishing here keeps this screen off the back stack, so going back from the login screen
        // skips it.
        finish()
    }

}
