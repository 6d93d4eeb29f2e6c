/*
 * Shows an address book in one of three modes, chosen from the "title" route parameter: home
 * (title equals the translated "通讯录"), a drill-down list (any other non-empty title), or search
 * (empty title). bindView sets each view's visibility for the mode, wires the search box and then
 * calls initData, which asks AddressModel for data. observer collects addressBeanState into a
 * fresh AddressAdapter and reloads after a successful campus switch. Rows list organizations
 * first, then employees; tapping an organization that has employees opens AddressActivity one
 * level deeper, and the call button either dials at once or fills the shared list and shows
 * callDialog.
 */
package com.tortalix.mmcp.module.home.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.BaseAdapter
import cn.ixsatro.bottomdialog.BottomDialog
import cn.ixsatro.bottomdialog.builder.oneButton
import cn.ixsatro.bottomdialog.builder.simpleList
import cn.ixsatro.bottomdialog.util.ObservableList
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.BaseFragment
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.call
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.getDrawableWH
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.WaterMarkLinearLayout
import com.tortalix.libmmcpcommon.bean.AppAddressBean
import com.tortalix.libmmcpcommon.bean.Employee
import com.tortalix.libmmcpcommon.bean.Organization
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.libmmcpcommon.utils.addressKeys
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.FragmentAddressListBinding
import com.tortalix.mmcp.databinding.ItemAddressBinding
import com.tortalix.mmcp.module.home.activity.AddressActivity
import com.tortalix.mmcp.module.home.model.AddressModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class AddressListFragment : BaseFragment<FragmentAddressListBinding>() {

    /**
     * Shared by callDialog's simpleList and the call button; the button clears and refills it
     * before each show, so the dialog always lists the tapped employee's numbers.
     */
    private val list = ObservableList<String>()

    /**
     * Built on first show, which needs the fragment attached because of requireActivity; picking
     * an entry dials list[index].
     */
    private val callDialog: BottomDialog by lazy {
        BottomDialog.builder(requireActivity()) {
            setPeekHeight(context.dpToPx(230))
            setExpandable(false)//不可展开
            setContentRound(true)
            simpleList(list) { _, index, _, _ ->
                context.call(list[index])
            }
            oneButton("取消")
            //水印布局
            val view = WaterMarkLinearLayout(context)
            // The watermark is read once, when the lazy dialog is first built.
            view.setWaterMark(
                commonViewModel.waterMark,
                context,
                android.R.color.transparent
            )
            setTopBackGround(view)
        }
    }

    private val commonViewModel: CommonViewModel by sharedViewModel()

    private val addressModel: AddressModel by viewModel()
    /**
     * With no mapParams or no "title" entry this is empty, which selects search mode.
     */
    private val title by lazy {
        nullTOEmpty(mapParams?.get("title"))
    }

    companion object

    private fun initData() {
        if(isHome()){
            // 通讯录首页
            addressModel.getAddressList()
        }else if(title.isNotEmpty()){
            // 通讯录列表
            val params = addressKeys.associateWith {
                nullTOEmpty(mapParams?.get(it))
            }.filter { it.value.isNotEmpty() }
            addressModel.getAddressList(params)
        }else{
            // 搜索结果列表
            vBinding.searchEdit.requestFocus()
        }
    }

    /**
     * Compares against the translated text, so the result follows the current language.
     */
    private fun isHome():Boolean{
        return title == TranslateUtil.translate("通讯录")
    }

    override fun bindView() {
        // Home shows mainTitle and the search button; list mode shows customBar and the search
        // button; search mode shows only searchLl.
        vBinding.customBar.visibility = if(isHome()||title.isEmpty()) View.GONE else View.VISIBLE
        vBinding.mainTitle.visibility = if(isHome()) View.VISIBLE else View.GONE
        vBinding.search.visibility = if(title.isNotEmpty()) View.VISIBLE else View.GONE
        vBinding.searchLl.visibility = if(title.isEmpty()) View.VISIBLE else View.GONE
        vBinding.searchEdit.setCompoundDrawables(activity?.getDrawableWH(R.drawable.search,15,15),null,null,null)
        vBinding.search.setCompoundDrawables(activity?.getDrawableWH(R.drawable.search,15,15),null,null,null)
        vBinding.mainTitle.text = title
        vBinding.customBar.title.text = title
        vBinding.back.setOnClickListener {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
        vBinding.search.setOnClickListener {
            (activity as BaseActivity<*>).navigationActivity(AddressActivity::class.java)
        }
        vBinding.searchEdit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // defOrgId becomes the orgId in regionOrgList that matches workingRegionOrgId, and
                // stays empty when the list is null or nothing matches.
                val workInfo = AppRepository.getWorkInfo()
                val workingRegionOrgId = workInfo?.data?.workingRegionOrgId
                val regionOrgList = AppRepository.getWorkInfo()?.data?.regionOrgList
                var defOrgId = ""
                if (regionOrgList != null) {
                    for (organization in regionOrgList) {
                        if (organization.orgId == workingRegionOrgId) {
                            defOrgId = organization.orgId
                        }
                    }
                }
                // The search request sends the model's org id, the typed text and the matched
                // region org under the first three addressKeys.
                val params = mapOf(
                    addressKeys[0] to addressModel.getOrgId(),
                    addressKeys[1] to vBinding.searchEdit.text.toString(),
                    addressKeys[2] to defOrgId,
                )
                addressModel.getAddressList(params)
            }
            // Returning false leaves the event unconsumed, so the keyboard's default action still
            // runs.
            false
        }
        initData()
    }

    override val statusView: View get() = vBinding.aRoot

    override fun observer() {
        super.observer()
        // Reloads with the same mode logic after a successful campus switch.
        commonViewModel.switchCampusState.xCollect {
            it.onSuccess{ initData() }
        }
        addressModel.addressBeanState.xCollect {
            // The loading text is "加载中" in home and list modes and "搜索中" in search mode.
            it.onLoading { autoLoading(if (title.isNotEmpty()) "加载中" else "搜索中",it) }
                .onComplete {
                    when (it) {
                        is XResult.FAIL -> {
                            vBinding.list.visibility = View.GONE
                            vBinding.emptyView.visibility = View.VISIBLE
                        }
                        is XResult.SUCCESS -> {
                            // A new adapter is set on every success; a null bean or empty lists
                            // give count 0, which shows emptyView instead of the list.
                            vBinding.list.adapter = AddressAdapter(it.data)
                            vBinding.list.visibility =
                                if (vBinding.list.adapter.count == 0) View.GONE else View.VISIBLE
                            vBinding.emptyView.visibility =
                                if (vBinding.list.adapter.count == 0) View.VISIBLE else View.GONE
                        }
                    }
                }
        }
    }

    /**
     * Row count is organizations plus employees, each taken as 0 when null.
     */
    inner class AddressAdapter(private val appAddressBean: AppAddressBean?) :
        BaseAdapter() {
        override fun getCount(): Int {
            return (appAddressBean?.organizations?.size ?: 0) + (appAddressBean?.employees?.size
                ?: 0)
        }

        /**
         * Returns the position itself, not a bean; getView reads the data straight from
         * appAddressBean.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // The binding is kept in the root view's tag so a recycled row skips inflation.
            val binding: ItemAddressBinding = if (convertView != null) {
                convertView.tag as ItemAddressBinding
            } else {
                ItemAddressBinding.inflate(
                    LayoutInflater.from(
                        this@AddressListFragment.context
                    ), parent, false
                ).apply {
                    root.tag = this
                }
            }
            var organization: Organization? = null
            var employee: Employee? = null
            val orgSize: Int = appAddressBean?.organizations?.size ?: 0
            val empSize: Int = appAddressBean?.employees?.size ?: 0
            // With 2 organizations and 3 employees, positions 0–1 are organizations and positions
            // 2–4 are employees 0–2, found as position minus orgSize.
            if (orgSize > 0 && position < orgSize) {
                organization = appAddressBean?.organizations?.get(position)
            } else if (empSize > 0 && position < empSize + orgSize) {
                employee = appAddressBean?.employees?.get(position - orgSize)
            }
            // True only for an organization with empCount above 0; it shows the arrow and enables
            // the row tap.
            val hasCount = (organization?.empCount ?: 0) > 0;
            binding.right.visibility = if (hasCount) View.VISIBLE else View.GONE
            // An organization row shows showOrgNameAndEmpCount, an employee row shows
            // addressShowNameAndNo, and a row with neither shows empty text.
            val showNoAndZhiWeiAsSub = organization?.showOrgNameAndEmpCount()
                ?: employee?.addressShowNameAndNo ?: ""
            binding.icon.visibility = if(employee==null) View.GONE else View.VISIBLE
            // The button appears only for an employee with a mobile or tel number, so the click
            // handler below always has at least one number.
            binding.call.visibility = if(employee?.empMobileNo?.isNotEmpty()==true || employee?.empTelNo?.isNotEmpty()==true) View.VISIBLE else View.GONE
            binding.call.setOnClickListener {
                // Both numbers open the chooser dialog, a mobile number alone is dialed directly,
                // and otherwise the tel number is dialed.
                if(nullTOEmpty(employee?.empMobileNo).isNotEmpty()){
                    if(nullTOEmpty(employee?.empTelNo).isNotEmpty()){
                        list.clear()
                        list.add(nullTOEmpty(employee?.empMobileNo))
                        list.add(nullTOEmpty(employee?.empTelNo))
                        callDialog.show()
                    }else{
                        context?.call(nullTOEmpty(employee?.empMobileNo))
                    }
                }else{
                    context?.call(nullTOEmpty(employee?.empTelNo))
                }
            }
            TranslateUtil.setServerDataText(binding.text, showNoAndZhiWeiAsSub, true)
            binding.root.setOnClickListener {
                if (hasCount) {
                    // The next screen gets groupOrgId under addressKeys[0], orgId under
                    // addressKeys[2] and the row text as title; since that title is non-empty and
                    // not the home title, its initData loads in list mode.
                    val params = mapOf(addressKeys[0] to nullTOEmpty(organization?.groupOrgId),addressKeys[2] to nullTOEmpty(organization?.orgId),"title" to showNoAndZhiWeiAsSub)
                    (context as BaseActivity<*>).navigationActivity(AddressActivity::class.java,null,params)
                }
            }
            return binding.root
        }
    }

}
