/*
 * Drives the Me tab and ConfigListActivity in Robolectric after a login against StandInServer.
 * setUp resets the app state, points AppRepository at a freshly started server and clears the
 * gesture, fingerprint and tab-order preferences, so every test begins with them unset; tearDown
 * stops the server. The helpers open ConfigListActivity with an Int mode in the "args" extra,
 * force a layout of its list so that rows exist as child views, and then read or click rows by
 * their text. One test walks each list mode in turn; the other walks the Me tab's rows, hospital
 * switching, the screenshot box and logout.
 */
package com.tortalix.mmcp.me

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libmmcpcommon.awaitValue
import com.tortalix.libmmcpcommon.loadWorkInfo
import com.tortalix.libmmcpcommon.loginToStandIn
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.mmcp.databinding.ItemAddressBinding
import com.tortalix.mmcp.module.home.activity.GestureSettingActivity
import com.tortalix.mmcp.module.home.activity.listActivity.ConfigListActivity
import com.tortalix.mmcp.module.home.model.MainViewModel
import com.tortalix.mmcp.module.home.fragment.MyFragment
import com.tortalix.mmcp.module.home.activity.MainActivity
import com.tortalix.mmcp.module.login.activity.LoginActivity
import com.tortalix.mmcp.app.App
import com.tortalix.mmcp.module.login.activity.SplashActivity
import android.widget.ListView
import org.robolectric.shadows.ShadowDialog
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
import stubs.server.StandInServer

/** J-27 and J-28: the Me tab and ConfigListActivity's modes after a login against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MeTabJobsTest {
    @Before
    fun setUp() {
        // Puts the app-state flag where a normal launch leaves it, before any activity is built.
        AppStateUtil.setStateNormal()
        // The server has to be running first, because the value start returns is the base URL that
        // every AppRepository request below goes to.
        AppRepository.initBaseUrl(StandInServer.start(0))
        // Without this, a gesture pattern or fingerprint flag saved by an earlier test would leak
        // in, and the final IS_FINGER == "true" check could pass without any click.
        SharePreferenceUtil.clear("GESTURE_INDEX", "IS_FINGER", "tabs_sort")
    }

    @After
    fun tearDown() {
        // Pairs with the start in setUp so that the next test gets a fresh server.
        StandInServer.stop()
    }

    /**
     * Logs in with one fixed account of the server; loadWorkInfo runs afterwards so that it is
     * fetched under that session.
     */
    private fun login() {
        loginToStandIn("13800000002", "Nurse#2024")
        loadWorkInfo()
    }

    /**
     * setup() takes the activity through create, start and resume before returning it; this
     * overload lets an intent captured from another screen be reopened as a new
     * ConfigListActivity.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(ConfigListActivity::class.java, intent).setup().get()

    /**
     * The mode travels as an Int under "args"; j28 uses 3 for account & security, 4 for about, 1
     * for server sub-menus, 2 for the log list, 7 for face and 5 for fingerprint.
     */
    private fun open(mode: Int) = open(Intent(RuntimeEnvironment.getApplication(), ConfigListActivity::class.java).putExtra("args", mode))

    /** The rows as shown: each row's binding, laid out on a 480 x 800 screen. */
    private fun ConfigListActivity.rows(): List<ItemAddressBinding> {
        // Runs posted main-thread work first, so that adapter updates are in place before the list
        // is measured.
        shadowOf(Looper.getMainLooper()).idle()
        val list = vBinding.listIndividual
        // Robolectric does not lay out on its own; without an exact measure and layout the list
        // has no children and childCount stays 0. Only rows that fit in the 800 px height are
        // returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        // Binds every child with ItemAddressBinding, so every row must use that item layout.
        return (0 until list.childCount).map { ItemAddressBinding.bind(list.getChildAt(it)) }
    }

    private fun ConfigListActivity.texts() = rows().map { it.text.text.toString() }

    /**
     * first throws when no row has this text, which fails the test before any click.
     */
    private fun ConfigListActivity.tap(text: String) = rows().first { it.text.text.toString() == text }.root.performClick()

    // J-28: account & security -> gesture on/off; about -> agreement page; server sub-menus; log list; face; fingerprint on.
    @Test
    fun j28_configListModes() {
        // Both account & security and the server sub-menus below depend on this session.
        login()
        // as LoginActivity keeps the hospital's login config
        SharePreferenceUtil.putSync("LOGIN_CONFIG", """{"loginConfig":{"enabledGesture":true,"enabledBiometric":true,"enableFingerprint":true},"encryptRequest":false}""")
        // Mode 3 lists the account & security rows; the face and gesture rows appear only because
        // LOGIN_CONFIG enables them.
        val safe = open(3)
        val rows = safe.texts()
        assertEquals("修改密码", rows[0])
        // The message is the actual row list, so a failure shows what was there.
        assertTrue(rows.toString(), rows.containsAll(listOf("面容登录", "手势登录")))
        // The tap only records a started intent, since Robolectric does not launch it;
        // nextStartedActivity pops that intent and it is reopened by hand.
        safe.tap("手势登录")
        val gesture = open(shadowOf(safe).nextStartedActivity)
        // No gesture pattern is saved yet (cleared in setUp), so the gesture screen shows only the
        // switch row.
        assertEquals(listOf("手势登录"), gesture.texts())
        // isLarge is the row's switch; with no pattern saved, turning it on sends the user to
        // GestureSettingActivity.
        gesture.rows()[0].isLarge.performClick()
        assertEquals(GestureSettingActivity::class.java.name, shadowOf(gesture).nextStartedActivity.component?.className)
        // Acts as if GestureSettingActivity had finished: a pattern is stored, then its SETTING
        // event is delivered straight to onEvent, and the list gains a second row for changing the
        // pattern.
        SharePreferenceUtil.putSync("GESTURE_INDEX", "[0,1,2,5]")
        gesture.onEvent(GestureSettingActivity.SETTING, null)
        assertEquals(listOf("手势登录", "修改手势轨迹"), gesture.texts())

        val about = open(4)
        about.tap("服务协议")
        val page = shadowOf(about).nextStartedActivity
        // The class is named by string because BrowserActivity lives in another module; the
        // agreement URL travels in "args".
        assertEquals("com.tortalix.libjsbridge.BrowserActivity", page.component?.className)
        assertTrue(page.getStringExtra("args")!!.contains("agree?type=service"))

        // Sub-menus are built from the work-platform app list, so it is refreshed and awaited
        // before mode 1 opens.
        val main = MainViewModel(AppRepository)
        main.refreshWorkPlatData()
        awaitValue { main.appListState.successValue }
        // The "params" map picks the parent item "a2" whose children mode 1 lists.
        val menus = open(Intent(RuntimeEnvironment.getApplication(), ConfigListActivity::class.java).putExtra("args", 1)
            .putExtra("params", hashMapOf<String, Any?>("USER_ITEM_ID" to "a2")))
        assertEquals(listOf("今日任务", "交班记录"), menus.texts())
        menus.tap("交班记录")
        // A sub-menu row opens a page whose "args" URL ends in that row's route.
        assertTrue(shadowOf(menus).nextStartedActivity.getStringExtra("args")!!.endsWith("#/handover"))

        // Logging is switched on before writing, so the line is recorded and mode 2 can list it.
        XLog.initLog(true)
        XLog.d("config-list-log", LogTag.APP)
        assertTrue(open(2).texts().any { it.contains("config-list-log") })

        // no face registered yet: the face switch opens the registration once the camera is allowed
        val face = open(7)
        assertEquals(listOf("面容登录"), face.texts())
        // The camera is granted before the click, so the tap goes straight to registration.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        face.rows()[0].isLarge.performClick()
        assertEquals("com.tortalix.mmcp.module.home.activity.FaceDetectOrRegisterActivity", shadowOf(face).nextStartedActivity.component?.className)

        val finger = open(5)
        finger.rows()[0].isLarge.performClick()
        // Reads the raw preference, because the switch stores the flag as the string "true".
        assertEquals("true", SharePreferenceUtil.preferences.getString("IS_FINGER", ""))
    }

    // J-27: the Me tab shows the user and its rows; the first row opens account & security; switch hospital restarts
    // from the splash; the screenshot-listener box; logout opens the login screen.
    @Test
    fun j27_meTab() {
        // The overload without arguments logs in with its default account.
        loginToStandIn()
        loadWorkInfo()
        // the MY tab of App's main screen
        val host = Robolectric.buildActivity((RuntimeEnvironment.getApplication() as App).mainActivity).setup().get() as MainActivity
        // awaitValue polls until the tab at index 4 exists, then that tab is selected.
        awaitValue { host.vBinding.tabLayout.getTabAt(4) }.select()
        // Waits until MyFragment is attached and has built its view, since its binding is read
        // next.
        val me = awaitValue { host.supportFragmentManager.fragments.filterIsInstance<MyFragment>().firstOrNull()?.takeIf { it.view != null } }
        assertEquals(AppRepository.account?.userName, me.vBinding.nameMine.text.toString())
        val list = me.vBinding.listMine
        // The 2000 px height lets every Me row lay out, so that containsAll sees all of them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        val rows = (0 until list.childCount).map { ItemAddressBinding.bind(list.getChildAt(it)) }
        val texts = rows.map { it.text.text.toString() }
        assertTrue(texts.toString(), texts.containsAll(listOf("账户与安全", "切换医院", "版本信息", "关于MY")))
        rows[0].root.performClick()
        val safe = shadowOf(host).nextStartedActivity
        assertEquals(ConfigListActivity::class.java.name, safe.component?.className)
        // The first row opens ConfigListActivity in mode 3.
        assertEquals(3, safe.getIntExtra("args", -1))

        rows.first { it.text.text.toString() == "切换医院" }.root.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        val hospitals = dialog.findViewById<ListView>(com.tortalix.libcommon.R.id.listView)!!
        // Picks the first hospital not marked isWorking, so that confirming really switches
        // hospitals.
        val other = (0 until hospitals.adapter.count).first { !(hospitals.adapter.getItem(it) as com.tortalix.libmmcpcommon.bean.GroupHospital).isWorking }
        // The row view is built through the adapter and clicked directly, because the dialog's
        // ListView was never laid out.
        hospitals.adapter.getView(other, null, hospitals).performClick()
        dialog.findViewById<View>(com.tortalix.libcommon.R.id.btn_confirm)!!.performClick()
        // Each poll moves the looper clock forward by 1 s until the restart intent is recorded.
        val restart = awaitValue { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); shadowOf(host).nextStartedActivity }
        assertEquals(SplashActivity::class.java.name, restart.component?.className)

        // the screenshot listener: offered while storage access is missing; once granted, the tap starts it and the box goes
        assertEquals(View.VISIBLE, me.vBinding.screen.visibility)
        // Grants every permission that getStorePermission lists for this activity, so that the
        // next tap can start the listener.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*com.tortalix.libjsbridge.util.getStorePermission(host))
        me.vBinding.screen.performClick()
        assertEquals(View.GONE, me.vBinding.screen.visibility)

        me.vBinding.exit.performClick()
        // Logout's intent is read from the application shadow, not the host's, and the looper is
        // moved forward until it is recorded.
        val login = awaitValue { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals(LoginActivity::class.java.name, login.component?.className)
    }
}
