package com.tortalix.mmcp.home

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tortalix.libmmcpcommon.bean.MainTab
import com.google.android.material.tabs.TabLayout
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libmmcpcommon.loadWorkInfo
import com.tortalix.mmcp.app.App
import com.tortalix.libmmcpcommon.awaitValue
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ItemImageTextBinding
import com.tortalix.mmcp.module.home.activity.MainActivity
import com.tortalix.mmcp.module.home.activity.MainNewActivity
import com.tortalix.mmcp.module.home.activity.TabActivity
import com.tortalix.mmcp.module.home.fragment.AddressListFragment
import com.tortalix.mmcp.module.home.fragment.HomeFragment
import com.tortalix.mmcp.module.home.fragment.OldWorkPlatFormFragment
import com.tortalix.mmcp.module.home.fragment.ScheduleFragment
import com.tortalix.mmcp.module.home.fragment.WorkPlatformFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import stubs.server.StandInServer

/**
 * The main screens and their tabs after a login against the stand-in server: App.mainActivity picks the screen
 * from the work info.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreensJobTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = startHomeSession()

    @After
    fun tearDown() = endHomeSession()


    private fun tabNames(tabs: TabLayout) = (0 until tabs.tabCount).map { tabs.getTabAt(it)?.customView?.findViewById<TextView>(R.id.tab_name)?.text.toString() }

    // the bar's own TabLayout: the workbench page holds another view of that id
    private fun FragmentActivity.tabs(): TabLayout = if (this is MainActivity) vBinding.tabLayout else (this as MainNewActivity).vBinding.tabLayout

    /** App's main screen, once its tabs are shown. */
    private fun mainScreen(): FragmentActivity {
        val main = Robolectric.buildActivity((app as App).mainActivity).setup().get() as FragmentActivity
        val tabs = main.tabs()
        awaitValue { tabNames(tabs).takeIf { it.isNotEmpty() && "null" !in it } }
        return main
    }

    private inline fun <reified T : Fragment> FragmentActivity.page(tab: Int): T {
        tabs().getTabAt(tab)!!.select()
        return awaitValue { supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()?.takeIf { it.view != null } }
    }

    // J-20: hospital 1 (app version 2.0.0) opens MainActivity: the role's tabs, the home notice, the push channel;
    // the second hospital's employee (3.0.0) gets MainNewActivity.
    @Test
    fun j20_mainScreenChosenFromWorkInfo() {
        val old = mainScreen()
        assertTrue(old is MainActivity)
        assertEquals(listOf("首页", "日程", "工作台", "通讯录", "我的"), tabNames(old.tabs()))
        // the home notice with its "don't remind again", and the update dialog with the server's newer version
        assertTrue(ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.is_remind)?.visibility == View.VISIBLE })
        assertTrue(ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<TextView>(R.id.n_version)?.text?.contains("3.1.0") == true })
        // the push socket of the work info's websocketUrl: a message for this employee becomes a notification
        StandInServer.pushMessage("5001", "排班变更", "明日值班", "")
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        awaitValue { shadowOf(notifications).allNotifications.firstOrNull { shadowOf(it).contentTitle.toString() == "排班变更" } }

        runBlocking { AppRepository.switchEmpNo("""{"empNo":"8001"}""") }
        loadWorkInfo()
        val new = mainScreen()
        assertTrue(new is MainNewActivity)
        assertEquals(listOf("首页", "日程", "工作台", "通讯录", "我的"), tabNames(new.tabs()))
        assertEquals(View.GONE, (new as MainNewActivity).vBinding.tabMore.root.visibility)
    }

    // J-20: with the tab list out of reach the main screen still shows the default tabs (schedule and contacts as the work info allows)
    @Test
    fun j20_defaultTabsWithoutTabList() {
        StandInServer.stop()
        assertEquals(listOf("首页", "日程", "工作台", "通讯录", "我的"), tabNames(mainScreen().tabs()))
    }

    // J-21: the home tab: campus title, frequently used apps, the embedded home page.
    @Test
    fun j21_homeTab() {
        val home = mainScreen().page<HomeFragment>(0)
        assertEquals("总院区", home.vBinding.title.text.toString())
        assertEquals("张三", home.vBinding.name.text.toString())
        assertTrue(home.childFragmentManager.fragments.single() is WebFragment)
        // an app used once is among the frequently used apps, before "更多", once a later home refresh loads them again
        home.mainViewModel.uploadLog("SHIFT", "排班查询", 0)
        awaitValue { StandInServer.events("visit").takeIf { it.isNotEmpty() } }
        awaitValue {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            home.mainViewModel.refreshHomeData()
            home.vBinding.recycleHome.adapter?.itemCount?.takeIf { it == 2 }
        }
    }

    // J-23: the schedule tab: task-type tabs with counts, the task groups.
    @Test
    fun j23_scheduleTab() {
        val schedule = mainScreen().page<ScheduleFragment>(1)
        val groups = awaitValue { schedule.vBinding.tabGroup.takeIf { it.childCount > 0 } }
        // each tab's radio button has its group's index as id
        val tabs = (0 until groups.childCount).map { groups.getChildAt(it) }
        assertEquals(listOf("待办任务", "质控检查", "备忘录"), tabs.mapIndexed { i, t -> t.findViewById<RadioButton>(i)!!.text.toString() })
        // the red dot marks the groups with open tasks
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), tabs.map { it.findViewById<View>(R.id.radio_dot)!!.visibility })
    }

    // J-24: the workbench: the role's apps under their groups.
    @Test
    fun j24_workbench() {
        val work = mainScreen().page<OldWorkPlatFormFragment>(2)
        val list = awaitValue { work.vBinding.unComeRc.adapter?.takeIf { it.itemCount > 0 } }
        // the two groups' titles and their apps for this doctor
        assertEquals(9, list.itemCount)
        // its log viewer app ("日志查看") turns file logging on
        assertTrue(SharePreferenceUtil.isHasKey("IS_LOG"))

        // MainNewActivity's workbench (8001), edit mode: an app's add button makes it a home app, still one after 完成,
        // which saves the home list: the list the server then answers (top/query/by_acc_id) holds it, in order
        runBlocking { AppRepository.switchEmpNo("""{"empNo":"8001"}""") }
        loadWorkInfo()
        val bench = mainScreen().page<WorkPlatformFragment>(2)
        bench.mainViewModel.uploadLog("SHIFT", "排班查询", 0) // a used app: the home list holds it and "更多"
        awaitValue { StandInServer.events("visit").takeIf { it.any { e -> "SHIFT" in e } } }
        bench.mainViewModel.appUse()
        awaitValue { bench.workAdapter.homeSize().takeIf { it == 2 } }
        bench.vBinding.edit.performClick()
        val apps = bench.workAdapter
        (0 until apps.itemCount).map { i -> apps.createViewHolder(bench.vBinding.unComeRc, apps.getItemViewType(i)).also { apps.bindViewHolder(it, i) }.itemView.tag }
            .filterIsInstance<ItemImageTextBinding>().first { it.text.text == "会诊" }.delete.performClick()
        assertEquals(listOf("a3", "a5"), bench.workAdapter.homeAppIdList())
        bench.vBinding.edit.performClick()
        assertEquals("编辑", bench.vBinding.edit.text.toString())
        assertEquals(listOf("a3", "a5"), bench.workAdapter.homeAppIdList())
        awaitValue { bench.mainViewModel.appUseState.successValue?.mapNotNull { it.appId }?.takeIf { it == listOf("a3", "a5") } }
    }

    // J-39: a tab page on its own screen: the workbench (from the main screen's "更多" dialog), the schedule, the contacts, a web page.
    @Test
    fun j39_tabOnItsOwnScreen() {
        fun open(intent: Intent) = Robolectric.buildActivity(TabActivity::class.java, intent).setup().get()
            .supportFragmentManager.findFragmentById(com.tortalix.libjsbridge.R.id.activity_container)
        fun open(args: String) = open(Intent(app, TabActivity::class.java).putExtra("args", args))
        // the second hospital's main screen with its workbench tab under "更多"
        runBlocking { AppRepository.switchEmpNo("""{"empNo":"8001"}""") }
        loadWorkInfo()
        val main = mainScreen() as MainNewActivity
        main.mainViewModel.moreTabs += main.mainViewModel.tabs.first { it is MainTab.WorkPlatformTab }
        main.vBinding.tabMore.root.performClick()
        val more = main.tabMoreDialog!!.findViewById<RecyclerView>(R.id.recyclerView)!!.apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        more.getChildAt(0).performClick()
        assertTrue(open(shadowOf(main).nextStartedActivity) is OldWorkPlatFormFragment)
        assertTrue(open(TabActivity.SCHEDULE) is ScheduleFragment)
        assertTrue(open(TabActivity.ADDRESS) is AddressListFragment)
        assertTrue(open("/html/components/message.html") is WebFragment)
    }
}
