/*
 * Hosts an address-list fragment in the activity container and chooses its arguments from the
 * launching intent. When the boolean extra "args" is true, the fragment gets a fixed title and the
 * employee's group org id under the first addressKeys entry. Otherwise it gets the page parameters
 * plus a "title" entry. addAddressListFragment creates the fragment and hands it that map.
 */
package com.tortalix.mmcp.module.home.activity

import android.os.Bundle
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libjsbridge.R
import com.tortalix.libjsbridge.databinding.ActivityFragmentBinding
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.utils.addressKeys
import com.tortalix.mmcp.module.home.fragment.AddressListFragment
import java.util.HashMap
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 通讯录
 */
class AddressActivity : BaseActivity<ActivityFragmentBinding>() {
    private val commonViewModel: CommonViewModel by viewModel()
    override fun hasStatusBar() = false
    override fun bindView() {
        vBinding.watermark.setWaterMark(commonViewModel.waterMark,this)
        vBinding.root.setBackgroundResource(android.R.color.transparent)
        // The safe call compared with true sends a null intent or a missing extra to the else
        // branch.
        if (intent?.getBooleanExtra("args", false) == true)
            //集团组织ID
            addAddressListFragment(R.id.activity_container, mapOf("title" to "通讯录",
                addressKeys[0] to nullTOEmpty(commonViewModel.employeeInfo?.groupOrgId)))
        else{
            //标题取自页面参数，其余页面参数一并传给Fragment
            val title = try {
                // If the value is present but not a String, the cast throws, the catch sets title
                // to null, and the fragment still gets a "title" entry.
                getMapParams(intent)?.get("title") as String?
            } catch (e: Exception) {
                if (libBaseIsDebug) e.printStackTrace()
                null
            }
            val params = mapOf("title" to nullTOEmpty(title))
            // With plus, the right-hand map wins, so this "title" replaces any title already in
            // the page parameters; a null getMapParams() passes only the title map.
            addAddressListFragment(R.id.activity_container, getMapParams()?.plus(params) ?: params)
        }
    }

    private fun addAddressListFragment(containerId: Int, params: Map<out Any?, Any?>) {
        val fragmentManager = supportFragmentManager
        val fragment = fragmentManager.fragmentFactory.instantiate(classLoader, AddressListFragment::class.java.name)
        val bundle = Bundle()
        // The map is copied into a HashMap because putSerializable needs a Serializable value and
        // Map itself is not one.
        bundle.putSerializable("params", HashMap(params))
        fragment.arguments = bundle
        // commit() schedules the transaction instead of running it at once.
        fragmentManager.beginTransaction().add(containerId, fragment, "").commit()
    }
}
