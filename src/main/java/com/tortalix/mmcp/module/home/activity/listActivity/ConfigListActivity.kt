/*
 * Shows one settings-style list screen whose rows, title, colours and click handling all come from
 * a ConfigListAdapter chosen by the integer "args" extra. bindView builds that adapter, hands it
 * the activity, adds its optional bar view, styles the bar and backgrounds, then attaches
 * listAdapter. listAdapter keeps no data of its own and reads the chosen adapter's list on every
 * bind, so reassigning that list and calling notifyDataSetChanged redraws the screen.
 */
package com.tortalix.mmcp.module.home.activity.listActivity

import android.content.res.ColorStateList
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.BaseRecyclerViewAdapter
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.util.getXColor
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libmmcpcommon.bean.UserItem
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.mmcp.databinding.ActivityIndividuationBinding
import com.tortalix.mmcp.databinding.ItemAddressBinding
import com.tortalix.mmcp.module.home.activity.GestureSettingActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class ConfigListActivity : BaseActivity<ActivityIndividuationBinding>() {
    private val commonViewModel by viewModel<CommonViewModel>()
    lateinit var adapter: ConfigListAdapter
    override fun bindView() {
        // A missing extra gives -1, and a null intent gives null; both fall to the else branch and
        // throw.
        val value: Int? = intent?.getIntExtra("args", -1)
        adapter = when(value) {
            1 -> {
                // Any failure reading the id is swallowed and yields null, so the lookup below
                // falls back to an empty UserItem.
                val uid = try { getMapParams(intent)?.get("USER_ITEM_ID") as String? } catch (e: Exception) { if (libBaseIsDebug) { e.printStackTrace() }; null }
                UserItemConfigAdapter(getChildren(uid))

            }
            2 -> LogAdapter()
            3 -> SafeAccountAdapter()
            4 -> AboutAdapter()
            5 -> LoginFingerAdapter("指纹登录")
            6 -> LoginGestureAdapter("手势登录")
            7 -> LoginFaceAdapter("面容登录")
            else -> throw IllegalArgumentException("入参不合法")
        }
        adapter.initContext(this)
        // listAdapter is passed so the bar view can refresh the rows, as LogAdapter's filter does.
        adapter.getRightView(this, listAdapter)?.also {
            vBinding.customBar.rightView.addView(it)
        }
        vBinding.watermark.setWaterMark(commonViewModel.waterMark, this, android.R.color.transparent)
        vBinding.customBar.apply {
            TranslateUtil.setServerDataText(title, adapter.title, adapter is UserItemConfigAdapter)
            title.setTextColor(getXColor(adapter.getBarTextColor()))
            setBackParams(ColorStateList.valueOf(getXColor(adapter.getBarTextColor())))
        }
        vBinding.root.setBackgroundResource(adapter.getBackground())
        vBinding.listIndividual.run {
            setBackgroundResource(this@ConfigListActivity.adapter.getListBg())
            addItemDecoration(DividerItemDecoration(this@ConfigListActivity, DividerItemDecoration.VERTICAL))
            adapter = listAdapter
        }
    }
    fun isFaceRegister() = commonViewModel.isFaceRegistered()
    fun isProfileTabDisplay() = commonViewModel.isProfileTabDisplay()
    /**
     * Checks each top-level item, then its direct children, in list order, and returns the first
     * appId match; nothing deeper is searched. With no match it returns a new UserItem.
     */
    private fun getChildren(appId: String?): UserItem {
        commonViewModel.appList().forEach {parent ->
            if (parent.appId == appId) {
                return parent
            }
            parent.children.forEach {child ->
                if (child.appId == appId) {
                    return child
                }
            }
        }
        return UserItem()
    }
    override fun onEvent(code: String?, data: Any?) {
        when(code){
            // These events rebind every row so listBindOver can redraw state that changed on
            // another screen.
            GestureSettingActivity.SETTING, "IS_FACE_LOGIN" -> {
                listAdapter.notifyDataSetChanged()
            }
        }
    }

    companion object
    private val listAdapter: BaseRecyclerViewAdapter<ItemAddressBinding> =
        object : BaseRecyclerViewAdapter<ItemAddressBinding>(){
            // Reads the list on each call, so a reassigned list is picked up after
            // notifyDataSetChanged.
            override fun getItemCount() = adapter.list.size
            override fun bindView(adapterBinding: ItemAddressBinding, position: Int) {
                TranslateUtil.setServerDataText(adapterBinding.text, adapter.list[position], adapter is UserItemConfigAdapter)
                if (adapter is LogAdapter){
                    adapterBinding.right.visibility = View.GONE
                }
                adapterBinding.root.setOnClickListener {
                    // The position is captured at bind time and passed straight to the config
                    // adapter.
                    adapter.onItemClick(this@ConfigListActivity, position, commonViewModel)
                }
                // Runs last so the config adapter can override what was set above for this row.
                adapter.listBindOver(adapterBinding, position,listAdapter)
            }
    }
}
