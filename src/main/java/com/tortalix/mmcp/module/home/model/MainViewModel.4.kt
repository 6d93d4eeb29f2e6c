/*
 * Holds the state behind the main screen: the bottom tabs, home data, workbench apps, schedule
 * dates, profile menu and account actions. Each request goes through the inherited requestApi, and
 * its callback posts the result to a UiState that the screen observes. Three throttle locks keep
 * the schedule, home and workbench refreshes from repeating within their windows, and each lock is
 * released in a request callback. The tab list reaches tabListState through appTabList or
 * updateCloudTab. updateTabs then combines it with an order saved in preferences to fill sortTabs
 * and tabs, so it must run after the tab list loads and before getScheduleFromDate can send
 * anything.
 */
package com.tortalix.mmcp.module.home.model

import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpcommon.bean.App
import com.tortalix.libmmcpcommon.bean.AppGroup
import com.tortalix.libmmcpcommon.bean.AppListBean
import com.tortalix.libmmcpcommon.bean.AppMessageList
import com.tortalix.libmmcpcommon.bean.CloudApp
import com.tortalix.libmmcpcommon.bean.DateBean
import com.tortalix.libmmcpcommon.bean.GroupHospital
import com.tortalix.libmmcpcommon.bean.HomeActivityNotification
import com.tortalix.libmmcpcommon.bean.MainTab
import com.tortalix.libmmcpcommon.bean.ScanBean
import com.tortalix.libmmcpcommon.bean.AppTabList
import com.tortalix.libmmcpcommon.bean.TabApp
import com.tortalix.libmmcpcommon.model.CloudViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.mmcp.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The same repository is handed to CloudViewModel, which supplies the cloud app state, requestApi,
 * modelLaunch and the throttle helpers used below.
 */
open class MainViewModel(private val repository: AppRepository) : CloudViewModel(repository) {
    /**
     * Cache of the profile menu, filled on the first read of mineText and kept after that, so
     * later work-info or language changes do not alter the menu for this view model.
     */
    private var _mineText: List<Tuple2<Int, String>>? = null

    /**
     * Builds twelve entries as drawable id and label pairs, then removes some by label. Example:
     * work info with hospitals, not the new version, speech commands off and language switching on
     * removes only 切换音源, leaving eleven. With isNewVersion true, 底部栏配置 and 通讯录 go instead and 切换音源
     * stays.
     */
    val mineText: List<Tuple2<Int, String>>
        get() = _mineText ?: ArrayList<Tuple2<Int, String>>().apply {
            add(Tuple2(R.drawable.account, "账户与安全"))
            add(Tuple2(R.drawable.switch_hospital, "切换医院"))
            add(Tuple2(R.drawable.ic_tab_contact, "通讯录"))
            add(Tuple2(R.drawable.version, "版本信息"))
            add(Tuple2(R.drawable.net_state, "网络状态"))
            add(Tuple2(R.drawable.cache, "清理缓存"))
            add(Tuple2(R.drawable.tab_menu, "底部栏配置"))
            add(Tuple2(R.drawable.about, "关于MY"))
            add(Tuple2(R.drawable.device_name, "WiNTALK"))
            add(Tuple2(R.drawable.share, "分享"))
            add(Tuple2(R.drawable.switch_audio, "切换音源"))
            add(Tuple2(R.drawable.translate, "切换语言"))
            // Null work info, a null list and an empty list all remove the hospital switch entry.
            if (repository.workInfo?.data?.groupHospitalList.isNullOrEmpty()) removeIf { it.second == "切换医院" }
            if (repository.workInfo?.data?.isNewVersion == true) {
                removeIf { it.second == "底部栏配置" || it.second == "通讯录" }
            } else {
                // A missing properties object counts as speech commands off.
                val enableSpeechCmd = repository.workInfo?.data?.properties?.enableSpeechCmd == true
                if (enableSpeechCmd) {
                    removeIf { it.second == "通讯录" || it.second == "切换音源" || it.second == "WiNTALK" }
                } else {
                    removeIf { it.second == "切换音源" }
                }
            }
            if (!TranslateUtil.isLanguageEnabled()) {
                removeIf { it.second == "切换语言" }
            }
            // Cached only after the removals, so later reads return the filtered list.
            _mineText = this
        }

    /**
     * 底部Tab
     */
    val tabs = arrayListOf<MainTab>()

    /**
     * tab接口数据
     */
    val tabListState = UiState<List<TabApp>>()

    /**
     * tab排序数据
     */
    val sortTabs = arrayListOf<TabApp>()

    /**
     * 工作台接口数据
     */
    val appListState = UiState<List<App>>()

    /**
     * 最近使用接口数据
     */
    val appUseState = UiState<List<App>>()

    /**
     * 常用应用保存接口数据
     */
    val submitState = UiState<String>()

    /**
     * 工作台更多
     */
    private val appInfoMore = App(
        null,
        TranslateUtil.translate("更多"),
        "more",
        null,
        repository.workInfo?.data?.properties?.h5Config?.appMore
            .nullTOEmpty().ifEmpty { "/html/hlgl/index.html#/staging" },
        null, null, null,
        repository.formatUrl("{{baseOssUri}}/assets/app/icon/appmore.png"),
        null, null, 0, 0,
        mapOf("isShowStatusBar" to false).toJson(), null, 0, false, 0, false, false, 0, null
    )

    /**
     * 退出Token
     */
    val exitState = UiState<String>()

    /**
     * 未读消息列表
     */
    val unReadMessageListState = UiState<AppMessageList>()

    /**
     * 输入文字或扫码接口数据
     */
    val scanTextState = UiState<ScanBean>()

    /**
     * 日程日期数据
     */
    val dateState = UiState<List<DateBean>>()

    /**
     * 活动通知数据
     */
    val homeActivityState = UiState<List<HomeActivityNotification>>()

    /**
     * 切换医院
     */
    val switchHospitalState = UiState<String>()

    fun appTabList() {
        newRegister()
        requestApi<AppTabList>({ repository.appTabList() }, true, false) { result ->
            // A failed or empty list shows the default tabs; the cloud apps' tabs follow.
            val appTabs = (result as? XResult.SUCCESS)?.data?.appTabs.orEmpty().ifEmpty { defaultTabs() }
            // Example: a failed request with two cloud app tabs posts the default tabs followed by
            // those two, while a null cloud state adds nothing. The post is a success even when
            // the request failed.
            tabListState.postSuccess(appTabs + newCloudAppListState.successValue?.appTabs.orEmpty())
        }
    }

    /** 默认显示的Tab页; the schedule and contacts tabs unless the work info turns them off. */
    private fun defaultTabs(): List<TabApp> {
        // Reads getWorkInfo() rather than the workInfo property. With no tab config both optional
        // tabs stay, since only an explicit false drops them, so the list has three to five tabs,
        // home first and 我的 last.
        val tabConfig = repository.getWorkInfo()?.data?.properties?.tabConfig
        return listOfNotNull(
            TabApp(TranslateUtil.translate("首页"), "APP-Tab-home"),
            TabApp(TranslateUtil.translate("日程"), "APP-Tab-schedule").takeIf { tabConfig?.enableSchedule != false },
            TabApp(TranslateUtil.translate("工作台"), "APP-Tab-workbench"),
            TabApp(TranslateUtil.translate("通讯录"), "APP-Tab-book").takeIf { tabConfig?.enableContact != false },
            TabApp(TranslateUtil.translate("我的"), "APP-Tab-my")
        )
    }

    private val scheduleThrottle = createThrottleLock(5000, 1000)
    /**
     * Sends nothing unless updateTabs has put a schedule tab in tabs, the base URL is not the
     * cloud one and the refresh has not expired. These checks come before the throttle, so a
     * skipped call never takes the lock.
     */
    fun getScheduleFromDate() {
        if (tabs.isEmpty()) return
        val isSchedule = tabs.any { it is MainTab.ScheduleTab }
        if (!isSchedule) return
        if (repository.isCloudBaseUrl() || isRefreshExpireOut()) return
        if (!scheduleThrottle.canExecute()) return
        // Locked before the request and released in its callback, so the lock is held while the
        // request is in flight.
        scheduleThrottle.lock.set(true)
        // month is the device's current year and month as yyyy-MM; missing work-info ids are
        // passed to toJson as null.
        val json = mapOf(
            "month" to SimpleDateFormat("yyyy-MM", Locale.CHINA).format(Date()),
            "empId" to repository.workInfo?.data?.employee?.empId,
            "groupOrgId" to repository.workInfo?.data?.employee?.groupOrgId,
            "regionOrgId" to repository.workInfo?.data?.workingRegionOrgId
        ).toJson()
        requestApi<List<DateBean>>({ repository.getScheduleFromDate(json) }, true, false) {
            // Unlocked before posting, on failure as well as success, with the success flag handed
            // to unlockThrottle.
            unlockThrottle(scheduleThrottle, it.isSuccessful())
            dateState.post(it)
        }
    }

    private val homeRefreshThrottle = createThrottleLock(5000, 1000)
    /**
     * One lock covers three requests, but only appUse's callback releases it; the activity and
     * unread-message requests do not touch it.
     */
    fun refreshHomeData() {
        if (isRefreshExpireOut()) return
        if (!homeRefreshThrottle.canExecute()) return
        lockThrottle(homeRefreshThrottle)
        getHomeActivityShow()
        appUse()
        getUnReadMessageList()
    }

    private val workPlatThrottle = createThrottleLock(3000, 1000)
    fun refreshWorkPlatData() {
        if (isRefreshExpireOut()) return
        if (!workPlatThrottle.canExecute()) return
        workPlatThrottle.lock.set(true)
        requestApi<AppListBean>({ repository.getAppList(hospitalRequest().toJson()) }, true, false) {
            unlockThrottle(workPlatThrottle, it.isSuccessful())
            // A failure posts the fail result and returns before the repository's appListConfig or
            // the log flag is touched.
            if (!it.isSuccessful()) return@requestApi appListState.postFail(it)
            (it as XResult.SUCCESS).data?.userHomeMenus?.let { menus -> repository.appListConfig = menus }
            val appList = ArrayList<App>()
            // Flattens the groups into one list with a title row before each group's apps.
            appGroupSToAppS(it.data?.appGroups, appList)
            // A workbench app named "日志" turns file logging on; without one the saved flag is cleared.
            if (appList.any { app -> app.appName.contains("日志") }) {
                // initLog runs only when logging is off, so repeated refreshes do not start it
                // again.
                if (!XLog.isLog) {
                    SharePreferenceUtil.putAsync("IS_LOG", true)
                    XLog.initLog(true)
                }
            } else SharePreferenceUtil.clear("IS_LOG")
            // The more entry was built when the view model was created. Its path comes from
            // h5Config.appMore, or the built-in path when that is null or empty, and it goes last.
            appList.add(appInfoMore)
            appListState.postSuccess(appList)
        }
    }

    /**
     * Also releases homeRefreshThrottle, so refreshHomeData can pass its throttle again only after
     * this request returns.
     */
    fun appUse() {
        val json = hospitalRequest().toJson()
        requestApi<List<App>>({ repository.getUseApp(json) }, true, false) {
            unlockThrottle(homeRefreshThrottle, it.isSuccessful())
            // A failure keeps the last list shown; "更多" is always the last entry.
            val apps = if (it is XResult.SUCCESS) it.data?.plus(appInfoMore) else appUseState.successValue?.takeIf { l -> l.isNotEmpty() }
            // Example: success with three apps posts those three plus more. Success with null
            // data, or a failure with no earlier non-empty list, posts more alone. Either way the
            // post is a success.
            appUseState.postSuccess(apps ?: listOf(appInfoMore))
        }
    }

    /** Saves the home apps' ids in their order; the list shown is then reloaded (SubmitObserver). */
    fun saveUseApp(appIds: List<String>) {
        // With map addition the right-hand map wins on a shared key, so appIds is added on top of
        // the hospital fields.
        val json = (hospitalRequest() + mapOf("appIds" to appIds)).toJson()
        requestApi<String>({ repository.saveUseApp(json) }, true, false) { submitState.post(it) }
    }

    private fun hospitalRequest(): Map<String, Any?> {
        val regionOrgId = repository.workInfo?.data?.workingRegionOrgId
        val regionOrgList = repository.workInfo?.data?.regionOrgList
        // When ids repeat the last matching region org is used; no match leaves both hospital ids
        // null.
        val regionOrg = regionOrgList?.lastOrNull { it.orgId == regionOrgId }
        // regionOrgId is sent as an empty string when missing, while the other values may be null.
        val params = accountRequest() + mapOf(
            "regionOrgId" to regionOrgId.nullTOEmpty(),
            "empNo" to AppRepository.workInfo?.data?.employee?.empNo,
            "empName" to AppRepository.workInfo?.data?.employee?.empNo,
            "phone" to AppRepository.workInfo?.data?.employee?.empMobileNo,
            "hospitalId" to regionOrg?.parentOrgNo,
            "branchHospitalId" to regionOrg?.orgNo
        )
        return params
    }

    fun forceRefreshAppList() {
        if (isRefreshExpireOut()) return
        // reset lets refreshWorkPlatData pass its throttle at once; the expiry check is repeated
        // inside it.
        workPlatThrottle.reset()
        refreshWorkPlatData()
    }

    /**
     * Holds the current account id, null when there is no current account.
     */
    private fun accountRequest() = mapOf(
        "accountId" to repository.currentAccount?.accountId
    )

    fun bindJGRegistrationId(registrationId: String) {
        // Fire and forget on the IO dispatcher in viewModelScope: the result is ignored and the
        // call is cancelled with the view model.
        viewModelScope.launch(Dispatchers.IO) {
            repository.bindJGRegistrationId(mapOf("clientDeviceSerial" to DeviceUtil.getDeviceId(), "jgRegistrationId" to registrationId).toJson())
        }
    }

    fun bindYMDeviceToken(deviceToken: String) {
        // Same pattern as the registration id binding, carrying the device token.
        viewModelScope.launch(Dispatchers.IO) {
            repository.bindYMDeviceToken(mapOf("clientDeviceSerial" to DeviceUtil.getDeviceId(), "deviceToken" to deviceToken).toJson())
        }
    }

    fun clearToken() {
        repository.clearToken()
    }

    fun getHomeActivityShow() {
        val json = mapOf(
            "empNo" to repository.workInfo?.data?.employee?.empNo,
            "roleId" to repository.workInfo?.data?.workingRoleIds
        ).toJson()
        requestApi<List<HomeActivityNotification>>({ repository.getHomeActivityShow(json) }, true, false) { homeActivityState.post(it) }
    }

    /**
     * Empty when work info or its hospital list is missing, the same cases in which mineText drops
     * the hospital switch entry.
     */
    fun getHospital(): List<GroupHospital> =
        repository.workInfo?.data?.groupHospitalList ?: emptyList()

    fun getUnReadMessageList() {
        val json = hospitalRequest().toJson()
        requestApi<AppMessageList>({ repository.unReadMessageList(json) }, true, false) { unReadMessageListState.post(it) }
    }

    fun httpExitUser() {
        // Loading is set first. The logout visit log runs in its own coroutine and neither waits
        // for nor affects the exit request.
        exitState.startLoading()
        modelLaunch { repository.visitLog("登出") }
        requestApi<String>({ repository.exitUseApp(accountRequest().toJson()) }, true, false) { exitState.post(it) }
    }

    fun isRefreshExpireOut(): Boolean = repository.isRefreshExpireOut()

    /**
     * Only an explicit false disables talk; missing work info or properties leave it enabled.
     */
    fun isTalkFeatureDisabled() = repository.workInfo?.data?.properties?.talkEnable == false

    fun scanText(text: String) {
        scanTextState.startLoading()
        val json = mapOf(
            "text" to text,
            "empNo" to repository.workInfo?.data?.employee?.empNo,
            "groupOrgId" to repository.workInfo?.data?.employee?.groupOrgId,
            "regionOrgId" to repository.workInfo?.data?.workingRegionOrgId
        ).toJson()
        requestApi<ScanBean>({ repository.scanText(json) }, true, false) { scanTextState.post(it) }
    }

    fun switchHospital(hospitalId: String) {
        switchHospitalState.startLoading()
        requestApi<String>({ repository.switchHospitalId(mapOf("hospitalId" to hospitalId).toJson()) }, true, false) {
            // The token is cleared before the state is posted, so observers see success after the
            // old token is gone.
            if (it.isSuccessful()) repository.clearToken()
            switchHospitalState.post(it)
        }
    }

    fun updateCloudTab(cloudApp: CloudApp?) {
        XLog.d("云服务", LogTag.APP)
        // Does nothing until the tab list has loaded successfully. Cloud tabs are appended without
        // removing duplicates, which updateTabs later drops by appName.
        val list = tabListState.successValue ?: return
        val newList = arrayListOf<TabApp>().apply {
            addAll(list)
            addAll(cloudApp?.appTabs ?: emptyList())
        }
        tabListState.postSuccess(newList)
    }

    /**
     * Declared inside the view model so it can reach repository. Each call builds a new MainTab,
     * and updateTabs calls it many times per tab but compares only the type of the result.
     */
    fun TabApp.getTabForNo(): MainTab = when (appNo) {
        /**
         * 日程
         */
        "APP-Tab-schedule" -> PhoneScheduleTab()

        /**
         * 工作台
         */
        "APP-Tab-workbench" -> PhoneWorkPlatformTab()

        /**
         * 首页
         */
        "APP-Tab-home" -> PhoneHomeTab()

        /**
         * 通讯录
         */
        "APP-Tab-book" -> PhoneAddressTab()

        /**
         * 我的
         */
        "APP-Tab-my" -> PhoneMyTab()
        /**
         * 自定义tab
         */
        else -> MainTab.CustomTab(appName, R.drawable.tab_ai_select)
    }.apply {
        // Name, URLs and icons are overwritten from the TabApp on every branch, custom tab
        // included, with isCloud passed to formatUrl.
        this.name = this@getTabForNo.appName
        this.url = repository.formatUrl(this@getTabForNo.appStartupPath, this@getTabForNo.isCloud)
        this.iconPath = repository.formatUrl(this@getTabForNo.appIcon, this@getTabForNo.isCloud)
        this.centerIconPath = repository.formatUrl(this@getTabForNo.appCentralIcon, this@getTabForNo.isCloud)
    }

    /**
     * Synchronized on this view model so two callers cannot interleave the clearing and refilling
     * of tabs and sortTabs.
     */
    @Synchronized
    fun updateTabs() {
        // The saved order lives under tabs_sort and is decrypted with randomKey only when that key
        // is set.
        var sortText = SharePreferenceUtil.preferences.getString("tabs_sort", "").nullTOEmpty()
        if (SharePreferenceUtil.randomKey.isNotEmpty()) {
            sortText = EncryptUtil.decryptStringAES(sortText, SharePreferenceUtil.randomKey).nullTOEmpty()
        }
        // Bad or empty saved text gives null, which takes the default path below instead of
        // failing.
        val sortList: List<TabApp>? = try {
            Gson().fromJson<Any>(sortText, object : TypeToken<List<TabApp>>() {}.type) as List<TabApp>
        } catch (e: Exception) {
            null
        }
        // Both lists are rebuilt from scratch; with no loaded tab list they end up holding only
        // the PhoneMyTab.
        tabs.clear()
        sortTabs.clear()
        val tabList = tabListState.successValue
        if (tabList != null) {
            // 有自定义排序
            var trueTabList: List<TabApp>
            if (!sortList.isNullOrEmpty()) {
                sortList.forEach { sortItem ->
                    val item = tabList.lastOrNull { it.appNo == sortItem.appNo }
                    if (item != null) {
                        sortTabs.add(item)
                    }
                }
                // 如果有新增的 按默认显示
                trueTabList = tabList.filter { Tab ->
                    Tab.getTabForNo() !is PhoneMyTab && !sortList.any { it.appNo == Tab.appNo }
                }
            } else {
                // 无自定义排序时的默认处理
                val oldTabList: List<TabApp> = tabList.distinctBy { it.appName }

                // Example: the five default tabs leave four without 我的, kept as they are. One
                // custom tab more makes five, so the schedule tab is dropped. Six or more drop the
                // contacts tabs instead.
                val noMyTab = oldTabList.filter { it.getTabForNo() !is PhoneMyTab }

                trueTabList = if (noMyTab.size > 5) {
                    noMyTab.filter {
                        it.getTabForNo() !is PhoneAddressTab && it.getTabForNo() !is MainTab.AddressTab
                    }
                } else if (noMyTab.size > 4) {
                    noMyTab.filter { it.getTabForNo() !is MainTab.ScheduleTab }
                } else noMyTab
            }

            // 除自定义tab外的其他tab
            val defaultTabList = trueTabList.filter { it.getTabForNo() !is MainTab.CustomTab }

            // Built-in tabs follow the saved ones, in the order they have in the list.
            sortTabs.addAll(defaultTabList)

            val aiTabList = trueTabList.filter { it.getTabForNo() is MainTab.CustomTab }

            // Custom tabs go first on the cloud base URL. Otherwise they are inserted at half of
            // the total, capped at five. Example: three built-in and one custom tab give size 4
            // and half 2, so the custom tab becomes third; eight tabs in all still give half 2.
            if (repository.isCloudBaseUrl()) {
                sortTabs.addAll(0, aiTabList)
            } else {
                val size = sortTabs.size + aiTabList.size
                val half = (size.coerceAtMost(5)) / 2
                sortTabs.addAll(half, aiTabList)
            }
        }
        // Keeps the first tab of each appName, so a tab that appears both in the saved order and
        // later stays at its saved place.
        val distinctBy = sortTabs.distinctBy { it.appName }
        if (distinctBy.size != sortTabs.size) {
            sortTabs.clear()
            sortTabs.addAll(distinctBy)
        }
        // 添加前四项不带我的
        tabs.addAll(sortTabs.map { it.getTabForNo() }
            .filter { it !is PhoneMyTab }
            .take(4))
        // 添加第五项我的
        tabs.add(PhoneMyTab())

        // tabs now holds at most four tabs plus PhoneMyTab last. When isStoreCertificationTime
        // returns true for these arguments, custom tabs are removed afterwards, so fewer may be
        // shown.
        if (isStoreCertificationTime("store", "2026-11-04 00:00:00")) {
            tabs.removeAll { it is MainTab.CustomTab }
        }
    }

    /**
     * The visit log is sent on every call, and type -1 stops before the second upload. Both run in
     * coroutines whose results are ignored.
     */
    fun uploadLog(appNo: String?, appName: String?, type: Int) {
        modelLaunch { repository.visitLog(appName.nullTOEmpty()) }
        if (type == -1) return
        val jsonObject = mapOf(
            "accountId" to repository.currentAccount?.accountId,
            "regionOrgId" to repository.workInfo?.data?.workingRegionOrgId,
            "groupOrgId" to repository.workInfo?.data?.employee?.groupOrgId,
            "userVisitCode" to appNo,
            "userVisitName" to appName,
            "userVisitType" to type
        ).toJson()
        viewModelScope.launch(Dispatchers.IO) {
            repository.uploadLog(jsonObject)
        }
    }

    /**
     * Appends into the caller's list, and null groups add nothing. Each title row carries the
     * group id (or -1) and the group name (or 其他), with isTitle set.
     */
    private fun appGroupSToAppS(appGroups: List<AppGroup>?, appItemList: ArrayList<App>) {
        appGroups?.forEach { appGroup ->
            // 审核期间只保留名称含“框架”的分组
            if (isStoreCertificationTime("store", "2026-11-04 00:00:00") &&
                appGroup.appGroupName?.contains("框架") != true
            ) {
                return@forEach
            }
            val title = App(
                "", "", null, null, null, null,
                appGroup.appGroupId.nullTOEmpty("-1"),
                appGroup.appGroupName.nullTOEmpty("其他"),
                isTitle = true
            )
            appItemList.add(title)
            appGroup.apps.forEach { appItem ->
                appItemList.add(appItem)
            }
        }
    }

    /**
     * Cloud groups go before the current list, so its more entry stays last. Nothing happens
     * before the workbench list has loaded.
     */
    fun updateWorkPlatCloudApp(cloudApp: CloudApp?) {
        val list = appListState.successValue ?: return
        val newList = arrayListOf<App>().apply {
            appGroupSToAppS(cloudApp?.appGroups, this)
            addAll(list)
        }
        appListState.postSuccess(newList)
    }
}
