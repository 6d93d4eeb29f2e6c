package com.tortalix.libmmcpcommon.repository.di

import com.tortalix.libmmcpcommon.repository.helper.NetStateBean

/**
 * The network test (health probes and their timings); NetAppHelper runs it, AppRepository hands it on.
 */
interface INetApp {
    fun getTimeList(): List<NetStateBean>
    fun openNetTest()
    fun stopNetTest()
}
