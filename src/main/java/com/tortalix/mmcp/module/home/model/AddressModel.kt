package com.tortalix.mmcp.module.home.model

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.AppAddressBean
import com.tortalix.libmmcpcommon.repository.AppRepository

/**
 * Loads the address list through the repository and publishes every outcome, success or a typed
 * error, on addressBeanState.
 */
class AddressModel(private val repository: AppRepository) :
    IViewModel() {

    val addressBeanState: UiState<AppAddressBean> =
        UiState()

    /**
     * Starts loading on the caller's thread, then does the request and parsing on the IO
     * dispatcher.
     */
    fun getAddressList(map: Map<String, String>? = null) {
        addressBeanState.startLoading()
        // A caller-supplied map is sent as it is. Otherwise the body carries only groupOrgId, sent as
        // an empty string when the work info or employee is missing. Any exception, including one
        // thrown while reading the work info, is posted as an HttpError by requestApi.
        requestApi<AppAddressBean>({
            repository.getAddressList(map?.toJson() ?: mapOf("groupOrgId" to (repository.getWorkInfo()?.data?.employee?.groupOrgId ?: "")).toJson())
        }, true, false) { addressBeanState.post(it) }
    }

    /**
     * Returns an empty string when the work info, employee or groupOrgId is missing, never null.
     */
    fun getOrgId(): String {
        return repository.getWorkInfo()?.data?.employee?.groupOrgId.nullTOEmpty()
    }
}
