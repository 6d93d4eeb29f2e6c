package com.tortalix.libmmcpapi.api.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

// 推荐在全局单例或 Application 中定义全局作用域
val appRequestScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
