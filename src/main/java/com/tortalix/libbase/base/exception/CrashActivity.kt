/*
 * Shows the crash page that AppException opens: the app name as title, the handler's tag followed
 * by a tip, and the stack trace passed in the "args" extra. The title's left view restarts the
 * app.
 */
package com.tortalix.libbase.base.exception

import android.os.Bundle
import com.tortalix.libbase.R
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libbase.base.util.lineBreaks
import com.tortalix.libbase.base.util.restart
import com.tortalix.libbase.databinding.ActivityCrashBinding

class CrashActivity : BaseActivity<ActivityCrashBinding>() {
    override fun bindView() {
        vBinding.crashTitle.title.text = getString(R.string.app_name)
        vBinding.crashTitle.leftView.setOnClickListener { restart() }
        // An empty tag leaves only the tip, for example when init was skipped.
        val tip = AppException.mTag + lineBreaks(getString(R.string.crash_tip))
        vBinding.versionTip.text = tip
        vBinding.message.text = intent?.getStringExtra("args")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // App state is reset before super.onCreate so that base setup sees the normal state.
        AppStateUtil.setStateNormal()
        super.onCreate(savedInstanceState)
    }
}
