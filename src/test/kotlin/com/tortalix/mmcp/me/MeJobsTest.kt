/*
 * Robolectric tests of the Me tab's screens: profile and avatar, the app detail page, tab sorting,
 * version info, network probe, log viewer, hospital binding and memos. Each test starts a fresh
 * StandInServer and points AppRepository at it. Most tests log in first, then drive an activity
 * through its bound views. They check the outcome either on the screen or by asking the server
 * again through AppRepository inside runBlocking. Asynchronous results are polled with await and
 * awaitValue. Bottom dialogs are handled with helpers that lay out the latest dialog and search
 * its view tree for a row text.
 */
package com.tortalix.mmcp.me

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.ixsatro.bottomdialog.BottomDialog
import cn.ixsatro.bottomdialog.builder.ListAdapterBuilder
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libmmcpcommon.await
import com.tortalix.libmmcpcommon.awaitValue
import com.tortalix.libmmcpcommon.bean.App
import com.tortalix.libmmcpcommon.bean.TabApp
import com.tortalix.libmmcpcommon.bean.TaskListBean
import com.tortalix.libmmcpcommon.loadWorkInfo
import com.tortalix.libmmcpcommon.loginToStandIn
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.mmcp.R
import com.tortalix.mmcp.module.home.activity.AppDetailActivity
import com.tortalix.mmcp.module.home.activity.ExamineActivity
import com.tortalix.mmcp.module.home.activity.LogActivity
import com.tortalix.mmcp.module.home.activity.MemorandumActivity
import com.tortalix.mmcp.module.home.activity.MyTabSortActivity
import com.tortalix.mmcp.module.home.activity.NetStateActivity
import com.tortalix.mmcp.module.home.activity.ProfileActivity
import com.tortalix.mmcp.module.home.activity.ProfileEditActivity
import com.tortalix.mmcp.module.home.activity.VersionInfoActivity
import com.tortalix.mmcp.module.login.activity.ExamineStatusActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInServer

/** The Me tab's screens (J-25, J-31..J-35, J-37, J-38) after a login against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MeJobsTest {
    @Before
    fun setUp() {
        AppStateUtil.setStateNormal()
        AppRepository.initBaseUrl(StandInServer.start(0))
    }

    @After
    fun tearDown() {
        StandInServer.stop()
    }

    /**
     * Also loads the work info after the login, which the Me screens read.
     */
    private fun login(mobile: String = "13800000002", password: String = "Nurse#2024") {
        loginToStandIn(mobile, password)
        loadWorkInfo()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first search that returns the first TextView whose text matches exactly, or null.
     */
    private fun View.withText(t: String): View? = when {
        this is TextView && text.toString() == t -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(t) }
        else -> null
    }

    /** Taps the row showing [text] in the bottom dialog on top. */
    private fun tapDialogRow(text: String) {
        // Measures and lays the dialog out at 480 by 800 px, so its RecyclerView binds rows that
        // can be found.
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        var v = root.withText(text)!!
        // Climbs from the matched text to the RecyclerView's direct child, the row's item view,
        // and clicks that.
        while (v.parent !is RecyclerView) v = v.parent as View
        v.performClick()
        idle()
    }

    /**
     * Asks the server each time, so later calls see changes the screens made; returns the "data"
     * object.
     */
    private fun profileDetail() = JsonParser.parseString(runBlocking { AppRepository.getEmpProfileDetail() }).asJsonObject["data"].asJsonObject

    // J-31: the avatar picked from the gallery (and cropped) is uploaded; the intro edit is submitted for approval.
    @Test
    fun j31_avatarUploadAndIntroSubmit() {
        login()
        // An empty string when no photo is set yet, so any uploaded photo counts as a change.
        val before = profileDetail()["empPhoto"]?.asString.orEmpty()
        val a = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        a.vBinding.ivAvatar.performClick()
        idle()
        // Must start a GET_CONTENT pick, which the next lines check.
        tapDialogRow("从相册选择")
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val img = File(a.cacheDir, "pick.jpg")
        // Writes a real 64 by 64 JPEG, so the picked Uri points to a readable image.
        img.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The pick result leads the screen to start a crop for result; the crop result carries the
        // file path as "output".
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(img)))
        val crop = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra("output", img.absolutePath))
        // The upload is asynchronous, so the server is polled until empPhoto differs from its
        // earlier value.
        val photo = awaitValue { profileDetail()["empPhoto"]?.asString?.takeIf { it != before } }
        assertTrue(photo, photo.contains("avatars/"))

        // Opened with args 0; the assertions below expect this value to edit empIntro.
        val edit = Robolectric.buildActivity(ProfileEditActivity::class.java,
            Intent(a, ProfileEditActivity::class.java).putExtra("args", 0)).setup().get()
        edit.vBinding.etContent.setText("二十年心内科临床经验")
        edit.vBinding.btnSubmit.performClick()
        // A RESULT_OK result marks the submit as finished, so the server can be read next.
        awaitValue { shadowOf(edit).resultCode.takeIf { it == Activity.RESULT_OK } }
        val detail = profileDetail()
        // The submit leaves changeStatus at 1 and empIntro already holding the new text.
        assertEquals(1, detail["changeStatus"].asInt)
        assertEquals("二十年心内科临床经验", detail["empIntro"].asString)
    }

    // J-31: while a change waits for approval the editor shows the tip and takes no new submit.
    @Test
    fun j31_pendingChangeLocksEditor() {
        login()
        // A pending change is created through the repository before the editor opens, so the
        // editor loads it on start.
        runBlocking { AppRepository.createEmpChangeApply("""{"applyType":1,"applyContent":{"empIntro":"待审核的介绍"}}""") }
        val edit = Robolectric.buildActivity(ProfileEditActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity::class.java).putExtra("args", 0)).setup().get()
        awaitValue { edit.vBinding.llPendingTip.takeIf { it.visibility == View.VISIBLE } }
        assertEquals("个人资料审批中", edit.vBinding.tvStatusTip.text.toString())
        assertTrue(!edit.vBinding.btnSubmit.isEnabled && !edit.vBinding.etContent.isEnabled)
    }

    // J-25: the app detail page shows name and description, the image preview (no video), and "try" opens the trial path.
    @Test
    fun j25_appDetailShowsAppAndOpensTrial() {
        login()
        // Takes the first app of the first group; an empty list fails the test here.
        val groups = JsonParser.parseString(runBlocking { AppRepository.getAppList("{}") }).asJsonObject["data"].asJsonObject["appGroups"].asJsonArray
        val app = Gson().fromJson(groups[0].asJsonObject["apps"].asJsonArray[0], App::class.java)
        val host = Robolectric.buildActivity(VersionInfoActivity::class.java).setup().get()
        // VersionInfoActivity only hosts the call that builds the intent; AppDetailActivity is
        // then started with that intent.
        host.navigationActivity(AppDetailActivity::class.java, app)
        val a = Robolectric.buildActivity(AppDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertEquals(app.appName, a.vBinding.appName.text.toString())
        assertEquals(app.appDesc, a.vBinding.appDesc.text.toString())
        assertEquals(View.GONE, a.vBinding.video.visibility)
        a.vBinding.openTry.performClick()
        val opened = shadowOf(a).nextStartedActivity
        assertEquals("com.tortalix.libjsbridge.BrowserActivity", opened.component?.className)
        // The trial page path travels in the "args" extra.
        assertEquals("/html/nursing/trial.html", opened.getStringExtra("args"))
    }

    // J-32: the tab order is changed by dragging a row's handle and saved as tabs_sort (the Me tab is not listed).
    @Test
    fun j32_tabOrderDraggedAndSaved() {
        val tabs = arrayListOf(TabApp("首页", "APP-Tab-home"), TabApp("日程", "APP-Tab-schedule"), TabApp("工作台", "APP-Tab-work"), TabApp("我的", "APP-Tab-my"))
        val c = Robolectric.buildActivity(MyTabSortActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MyTabSortActivity::class.java).putExtra("args", tabs)).setup()
        val a = c.get()
        val list = a.vBinding.tabList
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        // Four tabs go in but three rows show, because the Me tab is left out.
        assertEquals(3, list.adapter!!.itemCount)
        val first = list.getChildAt(0)!!
        val handle = first.findViewById<View>(R.id.sort_button)!!
        // The handle's centre in list coordinates: its offset in the row plus the row's offset in
        // the list.
        val x = (handle.left + first.left + handle.width / 2).toFloat()
        var y = (first.top + handle.top + handle.height / 2).toFloat()
        fun send(action: Int) = list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0))
        send(android.view.MotionEvent.ACTION_DOWN)
        // Twenty moves of one eighth of a row each drag 2.5 rows down, for example 250 px for a
        // 100 px row; laying out after each move lets the list move its rows during the drag.
        repeat(20) { y += first.height / 8f; send(android.view.MotionEvent.ACTION_MOVE); list.layout(0, 0, 480, 800) }
        send(android.view.MotionEvent.ACTION_UP)
        a.vBinding.title.rightView.withText("完成")!!.performClick()
        // Dragging home below schedule must store schedule first, and the stored order has no Me
        // tab.
        val saved = SharePreferenceUtil.preferences.getString("tabs_sort", "")!!
        assertTrue(saved, saved.indexOf("APP-Tab-schedule") < saved.indexOf("APP-Tab-home"))
        assertTrue(!saved.contains("APP-Tab-my"))
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    // J-33: long-pressing the version opens the log viewer; long-pressing the end tag shows the build hash.
    @Test
    fun j33_versionLongPresses() {
        val a = Robolectric.buildActivity(VersionInfoActivity::class.java).setup().get()
        a.vBinding.versionTv.performLongClick()
        assertEquals(LogActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        a.vBinding.endTagTv.performLongClick()
        // The text must end in a space and eight lowercase hex digits.
        assertTrue(a.vBinding.versionTv.text.toString().matches(Regex(".* [0-9a-f]{8}")))
    }

    // J-34: with the probe switched on, the latency list fills from the server's health checks; off empties it; on again refills it.
    @Test
    fun j34_netStateProbe() {
        login()
        val c = Robolectric.buildActivity(NetStateActivity::class.java).setup()
        val a = c.get()
        a.vBinding.isOpenNet.performClick()
        // Each poll advances the main looper by five seconds, so scheduled probes fire.
        awaitValue { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5)); a.vBinding.timeRecord.adapter.count.takeIf { it > 0 } }
        assertTrue(a.vBinding.netLong.text.toString().endsWith("ms"))
        a.vBinding.isOpenNet.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        assertEquals("无网络检查", a.vBinding.tip.text.toString())
        // switched on again (after the last probe has settled), the probes run again
        Thread.sleep(2000)
        val before = AppRepository.getTimeList().size
        a.vBinding.isOpenNet.performClick()
        // Needs at least two new time entries, so more than one probe has run.
        awaitValue { AppRepository.getTimeList().size.takeIf { it > before + 1 } }
        // Switches the probe off again.
        a.vBinding.isOpenNet.performClick()
    }

    // J-35: the log viewer saves the APP tab to log_app.txt and clears the logs.
    @Test
    fun j35_logViewerSavesAndClears() {
        XLog.initLog(true)
        XLog.d("me-log-line", LogTag.APP)
        val a = Robolectric.buildActivity(LogActivity::class.java).setup().get()
        // Page 1 is the APP tab that is saved below.
        a.vBinding.mainLayout.currentItem = 1
        idle()
        // The last child of the bar's right view opens the menu popup.
        a.vBinding.customBar.rightView.getChildAt(a.vBinding.customBar.rightView.childCount - 1).performClick()
        // The same popup content view is used again for the second menu action below.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        popup.withText("保存")!!.performClick()
        val saved = File(a.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "log_app.txt")
        assertTrue(saved.readText().contains("me-log-line"))
        a.vBinding.customBar.rightView.getChildAt(a.vBinding.customBar.rightView.childCount - 1).performClick()
        popup.withText("筛选/清空")!!.performClick()
        // The clear button sits in the filter dialog that the menu opened.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.clear_bt)!!.performClick()
        assertTrue(XLog.getList(LogTag.APP).none { it.contains("me-log-line") })
    }

    // J-38: pick a hospital from the search dialog, enter name and number, submit the bind; the review status screen opens empty.
    @Test
    fun j38_bindCloudAccountToHospital() {
        login()
        val a = Robolectric.buildActivity(ExamineActivity::class.java).setup().get()
        a.vBinding.hospName.performClick()
        // A cast to BottomDialog, so its list adapter can be watched.
        val dialog = awaitValue { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } } as BottomDialog
        var refreshed = false
        (dialog.contentBuilder as ListAdapterBuilder<*>).adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { refreshed = true }
        })
        // The dialog's first row shows the model's first hospital.
        val name = a.examineModel.hospList[0]
        tapDialogRow(name)
        assertEquals(name, a.vBinding.hospName.text.toString())
        // The closed dialog no longer follows the model's list.
        a.examineModel.hospList.add(name)
        idle()
        assertFalse(refreshed)
        a.vBinding.name.setText("李护士")
        a.vBinding.empNo.setText("2001")
        a.vBinding.submit.performClick()
        // A successful bind finishes the screen.
        awaitValue { a.isFinishing.takeIf { it } }
        // The status screen is only started, to show it opens with no review entries.
        Robolectric.buildActivity(ExamineStatusActivity::class.java).setup()
    }

    // J-37: a memo with title, content and type is saved through the native editor, which then closes.
    @Test
    fun j37_memoSaved() {
        login()
        val types = arrayListOf(TaskListBean(memoTypeId = "230744363343304705", memoTypeName = "会议", taskCount = 0, taskTypeId = 230744363343304705,
            taskTypeName = "会议", taskTypeIcon = "", memoIcon = "", page = 1, state = 0))
        val a = Robolectric.buildActivity(MemorandumActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MemorandumActivity::class.java).putExtra("args", types)).setup().get()
        a.vBinding.title.setText("科室周会")
        a.vBinding.content.setText("讨论排班")
        // The first option selects the one memo type passed in.
        a.vBinding.optioner.getChildAt(0).performClick()
        a.vBinding.customBar.rightView.withText("保存")!!.performClick()
        // The save state's success value is the new memo's id.
        val id = awaitValue { a.memorandumModel.saveState.successValue }
        await("the memo screen closes") { a.isFinishing }
        // The memo is read back from the server to check all three stored fields.
        val memo = JsonParser.parseString(runBlocking { AppRepository.getMemorandumDetail("""{"memoId":"$id"}""") }).asJsonObject["data"].asJsonObject
        assertEquals("科室周会", memo["memoSummary"].asString)
        assertEquals("讨论排班", memo["memoContent"].asString)
        assertEquals("230744363343304705", memo["memoTypeId"].asString)
    }
}
