/*
 * Shows one screen fragment, chosen by the intent's "args" string extra, inside a watermarked
 * container, and handles campus switching for it. bindView picks the fragment and hands it to
 * parseFragment, which builds it through the fragment manager's factory, attaches a "params"
 * bundle and replaces the container contents. observer forwards each successful campus switch from
 * commonViewModel as an app-wide SWITCH_CAMPUS_EVENT. setChannelTv decides from the size of
 * regionOrg whether the campus label gets a dropdown arrow and opens the lazily built campus
 * dialog.
 */
package com.tortalix.mmcp.module.home.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import cn.ixsatro.bottomdialog.BottomDialog
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libjsbridge.R.id
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.utils.addressKeys
import com.tortalix.libmmcpcommon.utils.buildSwitchCamPusDialog
import com.tortalix.libmmcpcommon.utils.setCampusChannelTv
import com.tortalix.mmcp.R.drawable
import com.tortalix.mmcp.databinding.ActivityTabBinding
import com.tortalix.mmcp.module.home.fragment.AddressListFragment
import com.tortalix.mmcp.module.home.fragment.HomeFragment
import com.tortalix.mmcp.module.home.fragment.MyFragment
import com.tortalix.mmcp.module.home.fragment.OldWorkPlatFormFragment
import com.tortalix.mmcp.module.home.fragment.ScheduleFragment
import com.tortalix.mmcp.module.home.model.MainTabViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 多Tab容器Activity（托管主首页、通讯录等Fragment）
 * 通过Intent参数动态切换对应Tab内容，提供校区切换弹窗与水印能力
 */
class TabActivity : BaseActivity<ActivityTabBinding>(), FragmentPo {

    /**
     * 伴生常量：Tab标识与事件Key
     * HOME：主首页Tab
     * WORK：工作平台Tab
     * ADDRESS：通讯录Tab
     * MY：个人中心Tab
     * TITLE：页面标题传参Key
     * SWITCH_CAMPUS_EVENT：校区切换事件标识
     */
    companion object {
        /**
         * These plain string values are matched against the "args" extra; any other value,
         * including a missing extra, reaches the else branch and is treated as a web URL.
         */
        val HOME = "HOME"
        val SCHEDULE = "SCHEDULE"
        val WORK = "WORK"
        val ADDRESS = "ADDRESS"
        val MY = "MY"
        val TITLE = "TITLE"
        val SWITCH_CAMPUS_EVENT = "SWITCH_CAMPUS_EVENT"
    }

    /** 多Tab页面ViewModel */
    private val mainViewModel by viewModel<MainTabViewModel>()
    /** 公共通用ViewModel（共享校区、用户信息等公共数据） */
    private val commonViewModel by viewModel<CommonViewModel>()

    /**
     * 核心Tab绑定逻辑
     * 1. 给根容器添加水印
     * 2. 解析Intent，根据传参替换对应Tab的Fragment
     */
    override fun bindView() {
        // 初始化并绑定水印
        vBinding.watermark.run {
            // The watermark content comes from the shared commonViewModel, so it is set before any
            // fragment is attached.
            setWaterMark(commonViewModel.waterMark, this@TabActivity)
        }
        when(intent?.getStringExtra("args")){
            HOME -> parseFragment(id.activity_container,Tuple2(supportFragmentManager,classLoader),HomeFragment::class.java)
            SCHEDULE -> parseFragment(id.activity_container,Tuple2(supportFragmentManager,classLoader),ScheduleFragment::class.java)
            WORK -> parseFragment(id.activity_container,Tuple2(supportFragmentManager,classLoader),OldWorkPlatFormFragment::class.java)
            // The address list is the only fragment given extra parameters: a fixed title and the
            // employee's groupOrgId under the first entry of addressKeys.
            ADDRESS -> parseFragment(
                id.activity_container,
                Tuple2(supportFragmentManager,classLoader),
                AddressListFragment::class.java,
                params = mapOf("title" to "通讯录", addressKeys[0] to commonViewModel.employeeInfo?.groupOrgId .nullTOEmpty())
            )
            MY -> parseFragment(id.activity_container, Tuple2(supportFragmentManager,classLoader), MyFragment::class.java)
            else -> parseFragment(id.activity_container,Tuple2(supportFragmentManager,classLoader), WebFragment::class.java, params = mapOf("url" to
                    intent?.getStringExtra("args").nullTOEmpty()
                ))
        }
    }

    /** 通过FragmentFactory实例化Fragment，携带参数后替换到指定容器 */
    private fun <T : Fragment> parseFragment(
        containerId: Int,
        tuple: Tuple2<FragmentManager, ClassLoader>,
        fragmentClass: Class<T>,
        params: Map<*, *>? = null
    ) {
        // The fragment is created by class name with the activity's class loader, so any factory
        // set on this fragment manager is used.
        val instance = tuple.first.fragmentFactory.instantiate(tuple.second, fragmentClass.name)
        val bundle = Bundle()
        if (params != null) {
            // The map is copied into a HashMap because Bundle.putSerializable needs a
            // Serializable, and the Map interface is not one.
            bundle.putSerializable("params", HashMap(params))
        }
        // Arguments are set before the transaction, so the fragment can read "params" on creation;
        // with no params it gets an empty bundle.
        instance.arguments = bundle
        // cast narrows the factory's Fragment result back to the requested type T.
        val fragment = fragmentClass.cast(instance)!!
        // replace removes whatever fragment is already in the container; commit schedules the
        // change rather than running it at once.
        tuple.first.beginTransaction().replace(containerId, fragment, "").commit()
    }

    /** 多Tab容器不显示状态栏 */
    override fun hasStatusBar(): Boolean {
        return false
    }

    /** 空实现，不处理底部Tab栏显隐 */
    override fun hideTabLayout(isShow: Boolean) {
    }

    /** 空实现，不处理侧边栏切换 */
    override fun switchDrawer() {
    }

    /** 空实现，校区切换通过弹窗完成 */
    override fun switchCampus() {
    }

    /**
     * 校区切换事件监听
     * 切换成功后发送校区切换事件
     */
    override fun observer() {
        commonViewModel.run {
            // Only success states are forwarded; other states from switchCampusState are ignored
            // here.
            switchCampusState.xCollect { state ->
                state.onSuccess {
                    postAppEvent(SWITCH_CAMPUS_EVENT, it)
                }
            }
        }
    }
    /** 懒加载创建全局唯一的校区切换底部弹窗 */
    val switchCampusDialog: BottomDialog by lazy {
        // The dialog is built on the first call to show, then reused for the life of this
        // activity.
        buildSwitchCamPusDialog(commonViewModel)
    }
    /**
     * 配置校区切换按钮
     * 单校区：只显示校区名
     * 多校区：显示校区+下拉箭头，点击弹出选择弹窗
     * @param channelTv 校区展示文本控件
     * @param isInit 是否绑定点击事件
     */
    override fun setChannelTv(channelTv: TextView, isInit: Boolean) {
        // With a regionOrg size of 0 or 1, switching is disabled: no arrow is drawn and a click
        // does nothing; with 2 or more, the click shows the dialog.
        val disableSwitchCampus: Boolean = (commonViewModel.regionOrg.size <= 1)
        // When isInit is false, null is passed, so no click handler is supplied.
        val onClick: ((View) -> Unit)? = if (isInit) {
            {
                if (!disableSwitchCampus) switchCampusDialog.show()
            }
        } else null
        setCampusChannelTv(
            this,
            commonViewModel,
            channelTv,
            if (disableSwitchCampus) null else drawable.bottom_arrow,
            25,
            onClick
        )
    }

}
