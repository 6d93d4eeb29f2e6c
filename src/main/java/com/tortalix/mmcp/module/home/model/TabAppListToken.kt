/*
 * Gson TypeToken subclass that keeps the List<TabApp> type for deserialization.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.reflect.TypeToken
import com.tortalix.libmmcpcommon.bean.TabApp

internal class TabAppListToken : TypeToken<List<TabApp>>() {}
