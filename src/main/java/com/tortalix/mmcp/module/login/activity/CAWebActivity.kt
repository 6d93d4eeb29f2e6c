package com.tortalix.mmcp.module.login.activity

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.R
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libmmcpcommon.bean.CA2Bean
import com.tortalix.libpush.push.util.GsonUtil
import com.tortalix.libmmcpcommon.app.CommonAPP
import com.tortalix.mmcp.databinding.ActivityCaWebBinding
import com.tortalix.mmcp.module.login.model.LoginViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Shows the CA OAuth page in a WebFragment and polls the CA login result every few seconds until
 * the view model reports base info, then opens the app's main activity.
 */
class CAWebActivity: BaseActivity<ActivityCaWebBinding>() {
    private val loginViewModel by viewModel<LoginViewModel>()
    var job: Job? = null
    private var webFragment: WebFragment? = null
    override fun bindView() {
        // The "args" extra holds JSON that is parsed into CA2Bean, and its oauthWindowURL is the
        // page to load.
        val args = intent?.getStringExtra("args")
        val caBean = GsonUtil.stringToObject(args, CA2Bean::class.java)
        val url = caBean?.oauthWindowURL.nullTOEmpty()
        // With no URL there is nothing to show, so the activity finishes once the toast is
        // dismissed.
        if (url.isEmpty()) {
            with(ToastManager) {
                showToast("Url为空", dismiss = {
                    finish()
                })
            }
        } else {
            //加载web页面
            val params = mapOf(
                "url" to url.nullTOEmpty(),
                "IS_BROWSER" to true,
                "IS_CLEAR_CACHE" to true
            )
            val tuple = Tuple2(supportFragmentManager, classLoader)
            // The fragment is created through the manager's fragmentFactory with the activity's
            // class loader, and its arguments are set before the transaction attaches it.
            val fragment = tuple.first.fragmentFactory
                .instantiate(tuple.second, WebFragment::class.java.name)
            fragment.arguments = Bundle().apply {
                // The params map is copied into a HashMap so it can be stored in the Bundle as a
                // Serializable under "params".
                putSerializable("params", HashMap(params))
            }
            val createdFragment = fragment as WebFragment
            tuple.first.beginTransaction().replace(R.id.activity_container, createdFragment, "").commit()
            webFragment = createdFragment
        }
    }

    override fun observer() {
        super.observer()
        //CA登录成功的回调
        loginViewModel.calogin2ResultState.xCollect { state ->
            state.onSuccess {
                // A successful CA login result cancels the polling job started below.
                job?.cancel()
            }
        }
        loginViewModel.baseInfoState.xCollect { state ->
            state.onSuccess {
                // Once base info loads, this activity closes, the main activity opens and
                // FINISH_LOGIN_PAGE is posted.
                finish()
                navigationActivity((application as CommonAPP).mainActivity)
                postAppEvent("FINISH_LOGIN_PAGE", null)
            }
        }
        // The args are parsed again here for the polling loop.
        val caBean = GsonUtil.stringToObject(intent?.getStringExtra("args"), CA2Bean::class.java)
        //每3秒轮询一次CA登录结果
        job = lifecycleScope.launch {
            // The first poll runs after 3000 ms, and later polls follow every 3000 ms until the
            // job is cancelled or the lifecycleScope ends.
            delay(3 * 1000)
            while (true) {
                loginViewModel.loginByCA2Result(caBean!!)
                delay(3 * 1000)
            }
        }
    }
}
