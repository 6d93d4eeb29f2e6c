/*
 * Shows a grid of apps for WorkPlatformFragment. Tab 0 lists a "首页应用" title row, then the home
 * apps only when expanded, then mainViewModel's app list; other tabs show the cloud app groups
 * flattened into one list. Title rows fill a whole grid row and apps take one cell each. In edit
 * mode an item's button adds it to or removes it from homeAppList, capped at 12. Home items can be
 * reordered by dragging through the fragment's itemTouchHelper. Any change to homeAppList or
 * isFold takes effect only after updateData rebuilds adapterData.
 */
package com.tortalix.mmcp.module.home.fragment

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.util.openLink
import com.tortalix.libmmcpapi.api.util.ImageHelper
import com.tortalix.libmmcpcommon.bean.App
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ItemImageTextBinding
import com.tortalix.mmcp.databinding.ItemTextBinding
import com.tortalix.mmcp.module.home.activity.AppDetailActivity
import com.tortalix.mmcp.module.home.activity.LogActivity
import java.util.Collections

/**
 * Reads the fragment's binding, view models, isEdit flag and itemTouchHelper directly, so it must
 * only be used while that fragment's view exists.
 */
class WorkPlatformAdapter(private val fragment: WorkPlatformFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //是否收起
    private var isFold = true

    /**
     * Home apps in display order. updateData fills it from appUseState, and the add and remove
     * buttons and swapHomeList change it. While folded it is left out of adapterData but still
     * drives the three preview icons.
     */
    private val homeAppList = arrayListOf<App>()

    //当前需要填充进适配器的数据
    private var adapterData: List<App> = emptyList()

    override fun getItemCount(): Int = adapterData.size

    /**
     * 0 marks a title row (ItemTextBinding) and 1 an app row (ItemImageTextBinding);
     * onCreateViewHolder inflates the layout by this value.
     */
    override fun getItemViewType(position: Int): Int =
        if (adapterData[position].isTitle) 0 else 1

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        fragment.vBinding.unComeRc.apply {
            // The cast throws unless unComeRc already has a GridLayoutManager. The lookup gives a
            // title row the full spanCount and every app a single cell.
            val layoutManager = fragment.vBinding.unComeRc.layoutManager as GridLayoutManager
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int
                        = if (adapterData[position].isTitle) layoutManager.spanCount else 1
            }
            this.layoutManager = layoutManager
        }
        fragment.itemTouchHelper.attachToRecyclerView(recyclerView)
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = adapterData[position]

        // The tag holds the binding stored by onCreateViewHolder, so the branch follows the view
        // type.
        when (val binding = holder.itemView.tag) {
            //标题Item
            is ItemTextBinding -> {
                val isHome = data.isHome
                // Drives up to three preview icons of the first home apps while folded. With 2
                // home apps, icon1 and icon2 show and icon3 is hidden.
                val homeSize = homeSize()
                binding.apply {
                    icon.visibility = if (isHome) View.VISIBLE else View.GONE
                    icon1.visibility = if (isHome && isFold && homeSize > 0) View.VISIBLE else View.GONE
                    icon2.visibility = if (isHome && isFold && homeSize > 1) View.VISIBLE else View.GONE
                    icon3.visibility = if (isHome && isFold && homeSize > 2) View.VISIBLE else View.GONE
                    text.text = data.appGroupName ?: "其它"
                    root.isEnabled = !data.isTitle
                    icon.setImageResource(if (isFold) R.drawable.bottom_arrow else R.drawable.top_arrow)
                    // Flipping the fold rebuilds adapterData, so home apps appear in the list or
                    // drop out of it.
                    icon.setOnClickListener {
                        isFold = !isFold
                        updateData()
                    }
                    homeTip.text = if (isHome) {
                        if (isFold) "已收起${homeSize()}个应用" else
                            if (fragment.isEdit) "长按拖动可对对应应用排序" else ""
                    } else ""

                    // Each preview loads only when that index exists, so a short homeAppList never
                    // indexes out of range.
                    if (homeSize > 0) {
                        ImageHelper.loadImage(
                            fragment.requireActivity(),
                            fragment.commonViewModel.formatUrl(homeAppList[0].appIcon.toString()),
                            R.drawable.load_fail, icon1
                        )
                    }
                    if (homeSize > 1) {
                        ImageHelper.loadImage(
                            fragment.requireActivity(),
                            fragment.commonViewModel.formatUrl(homeAppList[1].appIcon.toString()),
                            R.drawable.load_fail, icon2
                        )
                    }
                    if (homeSize > 2) {
                        ImageHelper.loadImage(
                            fragment.requireActivity(),
                            fragment.commonViewModel.formatUrl(homeAppList[2].appIcon.toString()),
                            R.drawable.load_fail, icon3
                        )
                    }
                }
            }

            //应用Item
            is ItemImageTextBinding -> {
                ImageHelper.loadImage(
                    fragment.context,
                    fragment.commonViewModel.formatUrl(data.appIcon.toString()),
                    R.drawable.load_fail, binding.icon
                )

                binding.apply {
                    // Removal matches by equality with the bound App, so the entry in homeAppList
                    // must equal the item shown.
                    delete.setOnClickListener {//常用应用列表中移除或添加对应应用
                        if (data.isHome) {
                            homeAppList.remove(data)
                        } else {
                            // Refuses a 13th home app and leaves the list unchanged.
                            if (homeSize() >= 12) {
                                with(ToastManager) {
                                    fragment.showToast("当前常用应用已达上线")
                                }
                                return@setOnClickListener
                            }
                            // A new app goes before the last two entries. With 5 entries it is
                            // inserted at index 3. With fewer than two entries it goes at index 0.
                            // It goes in as a home app; the group's own entry stays as it is.
                            homeAppList.add((homeAppList.size - 2).coerceAtLeast(0), data.copy(isHome = true))//插入到末尾两项之前
                        }
                        updateData()
                    }

                    // True when the app has no startup path and its name lacks "日志". Such apps get
                    // no add/remove button, and on tab 0 they show the waitOpen marker.
                    val waitOpenValue = when {
                        !data.appStartupPath.isNullOrEmpty() || data.appName.contains("日志") -> false
                        else -> true
                    }
                    // The "more" entry never gets an add/remove button.
                    delete.visibility = if (fragment.isEdit && !waitOpenValue && data.appNo != "more") View.VISIBLE else View.GONE
                    delete.setBackgroundResource(if (data.isHome) com.tortalix.libcommon.R.drawable.delete else com.tortalix.libcommon.R.drawable.add)
                    // On tabs other than 0, the marker follows appCloudStatus == 1 instead of
                    // waitOpenValue.
                    waitOpen.visibility = if (if (fragment.vBinding.tabLayout.selectedTabPosition != 0) data.appCloudStatus == 1 else waitOpenValue) View.VISIBLE else View.GONE
                    text.text = data.appName
                    root.isEnabled = !data.isTitle
                    // Dragging is allowed only for home apps whose button is visible. Otherwise
                    // the listener is cleared, because recycled views would keep an old listener.
                    if (delete.visibility == View.VISIBLE && data.isHome) {//在编辑模式下，并且为常用应用，可拖动进行换序
                        binding.root.setOnLongClickListener {
                            with(fragment.itemTouchHelper) {
                                startDrag(holder)
                            }
                            true
                        }
                    } else binding.root.setOnLongClickListener(null)
                    // Usage is logged first. Then the log viewer, a trial link (detail page) or
                    // the startup path is tried in that order. With none of them, only the log
                    // call happens.
                    root.setOnClickListener {
                        fragment.mainViewModel.uploadLog(data.appNo, data.appName, 0)
                        if (data.appName == "日志查看") {
                            fragment.navigationActivity(LogActivity::class.java)
                        } else if (!data.appTrialPath.isNullOrEmpty()) {//有试用连接
                            fragment.navigationActivity(AppDetailActivity::class.java, data)
                        } else if (!data.appStartupPath.isNullOrEmpty()) {
                            fragment.openLink(data.appStartupPath.nullTOEmpty(), mapOf("jsonParams" to data.appArguments.nullTOEmpty()))
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = if (viewType == 0) ItemTextBinding.inflate(
            fragment.fragmentLayoutInflater,
            parent,
            false
        ) else ItemImageTextBinding.inflate(fragment.fragmentLayoutInflater, parent, false)
        binding.root.let {
            // The binding is stored on the root view so onBindViewHolder can retrieve it.
            it.tag = binding
            return WorkPlatformViewHolder(it)
        }
    }

    fun swapHomeList(fromPosition: Int, toPosition: Int) {
        // Subtracts 1 because adapter position 0 is the title row and expanded home apps follow
        // it. Swapping adapter positions 1 and 3 swaps list indices 0 and 2. Nothing is redrawn
        // here.
        Collections.swap(homeAppList, fromPosition - 1, toPosition - 1)
    }

    /**
     * Apps with a null or empty appId are dropped.
     */
    fun homeAppIdList() = homeAppList
        .map { it.appId.nullTOEmpty() }
        .filter { it.isNotEmpty() }

    fun homeSize() = homeAppList.size

    /**
     * Compares the comma-joined ids of the saved appUseState with the current list, so a reorder
     * alone counts as a change. With no saved value, null never equals the joined string, so the
     * result is true.
     */
    fun isChangeHomeApp(): Boolean {
        val beforeChange =
            fragment.mainViewModel.appUseState.successValue?.filter { !it.appId.isNullOrEmpty() }
                ?.joinToString { it.appId.nullTOEmpty() }
        val afterChange = homeAppIdList().joinToString()
        return beforeChange != afterChange
    }

    fun updateData(isRefreshHomeList: Boolean = false, cIsFold: Boolean? = null) {
        cIsFold?.let {
            isFold = it
        }
        // A reset happens when the list is empty or holds an entry not marked isHome. It reloads
        // from appUseState and marks those shared objects isHome in place. isRefreshHomeList
        // reloads without re-marking.
        val isResetHome = homeAppList.isNullOrEmpty() || homeAppList.any { it.isHome.not() }
        if (isResetHome || isRefreshHomeList) {
            homeAppList.clear()
            fragment.mainViewModel.appUseState.successValue?.let {
                if (isResetHome) {
                    it.forEach {
                        it.isHome = true
                    }
                }
                homeAppList.addAll(it)
            }
        }
        // Any missing success value simply leaves that part out, and on other tabs it yields an
        // empty list.
        adapterData = if (fragment.vBinding.tabLayout.selectedTabPosition == 0) {
            arrayListOf<App>().apply {
                add(App("", appGroupName = "首页应用", isHome = true, isTitle = true))
                if (!isFold) {
                    addAll(homeAppList)
                }
                fragment.mainViewModel.appListState.successValue?.let {
                    addAll(it)
                }
            }
        } else {
            fragment.mainViewModel.newCloudAppListState.successValue?.appGroups?.flatMap { it.apps }
                ?: emptyList()
        }
        notifyDataSetChanged()
    }
}

/**
 * Holds no view references; the binding lives in the root view's tag.
 */
class WorkPlatformViewHolder(root: View) : RecyclerView.ViewHolder(root)
