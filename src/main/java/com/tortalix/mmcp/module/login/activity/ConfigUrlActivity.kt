/*
 * Lets the user enter a server address, either as a full URL or as an IP with an optional port,
 * and returns the chosen base URL to the calling activity. Every text change re-runs checkLegal,
 * which toggles the submit button. On submit, the URL field is used when isLegalDomain accepts it;
 * otherwise an http address is built from the IP and port. The result goes back under the "url"
 * extra.
 */
package com.tortalix.mmcp.module.login.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libjsbridge.util.isLegalDomain
import com.tortalix.libmmcpcommon.utils.isLegalIp
import com.tortalix.libmmcpcommon.utils.isLegalPort
import com.tortalix.mmcp.databinding.ActivityConfigUrlBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ConfigUrlActivity : BaseActivity<ActivityConfigUrlBinding>() {

    // Submit is allowed with a legal URL, or with a legal IP and port
    private fun checkLegal() {
        // isLegalDomain, isLegalIp and isLegalPort return null when the input passes, so a failing
        // URL makes the button depend on both IP and port passing.
        var enable = false
        val urlStr = vBinding.urlEv.text.toString()
        val ipStr = vBinding.ip.text.toString()
        val portStr = vBinding.port.text.toString()
        if (urlStr.isLegalDomain() != null) {
            if (ipStr.isLegalIp() == null) {
                if (portStr.isLegalPort() == null)
                    enable = true
            }
        } else {
            enable = true
        }
        vBinding.submitTv.isEnabled = enable
    }

    private fun setResult(baseUrl: String) {
        lifecycleScope.launch {
            // Runs in lifecycleScope, so if the activity is destroyed during the 500 ms delay, no
            // result is set.
            delay(500)
            val intent = Intent()
            intent.putExtra("url", baseUrl)
            // This call resolves to Activity.setResult(int, Intent), not the private String
            // overload, because of its argument types.
            setResult(Activity.RESULT_OK, intent)
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun bindView() {
        vBinding.switchEnvironment.setOnClickListener {
            SharePreferenceUtil.clear("IS_SWITCH_ENVIRONMENT")
        }
        vBinding.customBar.title.text = "手动配置"
        // Runs once before the watchers are attached so the button starts in the right state.
        checkLegal()
        val views = arrayOf(vBinding.ip, vBinding.port, vBinding.urlEv)
        for (textView in views) {
            textView.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    checkLegal()
                }
            })
        }
        vBinding.submitTv.setOnClickListener {
            val ipRealStr = vBinding.ip.text
            val portStr = vBinding.port.text.toString()
            val portRealStr = if (portStr.isEmpty()) portStr.nullTOEmpty() else ":$portStr"
            val ipUrlRealStr = "http://$ipRealStr$portRealStr/"

            var urlStr = vBinding.urlEv.text.toString()
            // The slash is appended before validation, so the string checked here can differ from
            // the one checkLegal judged.
            if (!urlStr.endsWith("/")) {
                urlStr += "/"
            }
            val urlError = urlStr.isLegalDomain()
            if (urlError == null)
                setResult(urlStr)
            else
                setResult(ipUrlRealStr)
        }
    }

    override val statusView: View
        get() = vBinding.customBar

}
