package com.tortalix.mmcp.meet

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.app.AlertDialog
import android.view.View
import app.ble.BleConfig
import app.ble.BleManager
import app.ble.BleManagerBase
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libjsbridge.view.MyWebView
import com.tortalix.libmmcpcommon.awaitValue
import com.tortalix.libmmcpcommon.loadWorkInfo
import com.tortalix.libmmcpcommon.loginToStandIn
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.mmcp.R
import com.tortalix.mmcp.app.App
import com.tortalix.mmcp.module.wintalk.FirmVersionActivity
import com.tortalix.mmcp.module.wintalk.MyWinTalkActivity
import com.tortalix.mmcp.module.wintalk.VitalsActivity
import com.tortalix.mmcp.module.wintalk.WinTalkStartActivity
import java.io.File
import java.net.URLEncoder
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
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

/**
 * J-61, J-63: the WiNTALK screens over Robolectric's Bluetooth shadows, the recorder set up by the main screen MainNewActivity
 * (张三 as employee 8001, whose work info opens it); the recorder (EM protocol, "CB08") answers from the test.
 */
@RunWith(RobolectricTestRunner::class)
class WinTalkDeviceJobTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val adapter get() = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    @Before
    fun setUp() {
        AppStateUtil.setStateNormal()
        SharePreferenceUtil.clear("BLUE_TOOTH_ADDRESS", "BLUE_TYPE_BLE", "USE_TALK")
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
    }

    @After
    fun tearDown() {
        BleConfig.client.target = null
        XLog.setSaveOtherToMemory(false)
        StandInServer.stop()
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The BleManager as the main screen makes it on start (no device saved yet), logged in as an employee it opens for. */
    private fun startDevice(): BleManager {
        AppRepository.initBaseUrl(StandInServer.start(0))
        loginToStandIn()
        runBlocking { AppRepository.switchEmpNo("""{"empNo":"8001"}""") }
        loadWorkInfo()
        Robolectric.buildActivity((app as App).mainActivity).setup()
        return BleConfig.client.target!!
    }

    private val notifyChar = BluetoothGattCharacteristic(uuid("ae22"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        .apply { addDescriptor(BluetoothGattDescriptor(BleManagerBase.CLIENT_CONFIG_UUID, 0)) }
    private val recorderService = BluetoothGattService(uuid("ae20"), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(BluetoothGattCharacteristic(uuid("ae21"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0))
        addCharacteristic(notifyChar)
    }

    /** Hands the GATT events on later on the main looper, as Android does from its binder thread (the shadow calls at once). */
    private fun later(to: BluetoothGattCallback) = object : BluetoothGattCallback() {
        private val main = Handler(Looper.getMainLooper())
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, state: Int) { main.post { to.onConnectionStateChange(g, status, state) } }
        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) { main.post { to.onServicesDiscovered(g, status) } }
        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) { main.post { to.onMtuChanged(g, mtu, status) } }
        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) { main.post { to.onDescriptorWrite(g, d, status) } }
    }

    // J-61: scan lists the recorder, connect saves its address and opens MyWinTalk, which shows the device's info; unbind forgets it.
    @Test
    fun j61_scanConnectShowInfoAndUnbind() {
        val manager = startDevice()
        val start = Robolectric.buildActivity(WinTalkStartActivity::class.java,
            Intent(app, WinTalkStartActivity::class.java).putExtra("args", true)).setup().get()
        start.vBinding.submitTv.performClick()
        idle(1)
        val recorder = adapter.getRemoteDevice("00:11:22:33:44:55").also { shadowOf(it).setName("CB08-0001") }
        manager.scanCallback.onScanResult(1, ScanResult(recorder, null, -50, 0L))
        assertEquals(1, start.vBinding.resultList.adapter.count)
        idle(30)
        assertEquals("已完成此次扫描", start.vBinding.searchTip.text.toString())

        start.vBinding.resultList.adapter.getView(0, null, start.vBinding.resultList).findViewById<View>(R.id.connect)!!.performClick()
        val gatt = manager.gatt
        shadowOf(gatt).setGattCallback(later(manager.gattCallback))
        shadowOf(gatt).addDiscoverableService(recorderService)
        shadowOf(gatt).notifyConnection(recorder.address)
        idle(1)
        assertEquals("00:11:22:33:44:55", SharePreferenceUtil.preferences.getString("BLUE_TOOTH_ADDRESS", null))
        assertTrue(start.isFinishing)
        assertEquals(MyWinTalkActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        val my = Robolectric.buildActivity(MyWinTalkActivity::class.java).setup().get()
        idle(1)
        val answers = mapOf(0x0003 to reply(0x0004, byteArrayOf(80)), 0x0313 to reply(0x0314, byteArrayOf(1)),
            0x0001 to reply(0x0002, le32(1048576) + le32(3145728)), 0x000A to reply(0x000B, "1.2".toByteArray()))
        repeat(4) {
            val query = shadowOf(gatt).latestWrittenBytes
            notifyChar.value = answers.getValue(((query[6].toInt() and 0xFF) shl 8) or (query[7].toInt() and 0xFF))
            manager.gattCallback.onCharacteristicChanged(gatt, notifyChar)
        }
        assertEquals(listOf("CB08-0001", "00:11:22:33:44:55", "80", "录音中", "1.0GB", "V1.2"), my.items.map { it.value })
        // the rows are drawn; the firmware row opens the firmware screen with the device's version
        val rows = my.vBinding.deviceInfoList.apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        assertEquals(6, rows.childCount)
        rows.getChildAt(5).performClick()
        val firmware = shadowOf(app).nextStartedActivity
        assertEquals(FirmVersionActivity::class.java.name to "V1.2", firmware.component?.className to firmware.getStringExtra("args"))

        my.vBinding.unbind.performClick()
        assertFalse(SharePreferenceUtil.isHasKey("BLUE_TOOTH_ADDRESS"))
        assertEquals(null, manager.gatt)
        assertTrue(my.isFinishing)
    }

    // J-61: a scan that finds no recorder offers to search again.
    @Test
    fun j61_scanWithoutRecorderOffersRetry() {
        startDevice()
        val start = Robolectric.buildActivity(WinTalkStartActivity::class.java).setup().get()
        start.vBinding.submitTv.performClick()
        idle(1)
        idle(30)
        assertEquals("未扫描到可用设备请重试", start.vBinding.searchTip.text.toString())
        assertEquals(View.VISIBLE, start.vBinding.research.visibility)
    }

    // J-61: the firmware screen offers the OTA image it holds, installs it and blocks back meanwhile.
    @Test
    fun j61_firmwareCheckAndUpdate() {
        val screen = Robolectric.buildActivity(FirmVersionActivity::class.java,
            Intent(app, FirmVersionActivity::class.java).putExtra("args", "V1.2")).setup().get()
        screen.vBinding.updateTv.performClick()
        idle(1)
        assertEquals("已是最新版本", screen.vBinding.tip.text.toString())

        File(screen.getExternalFilesDir("wintalk"), "FW920_v1.0.4_251218_ota.bin").writeBytes(ByteArray(2048))
        startDevice()
        screen.vBinding.updateTv.performClick()
        idle(1)
        assertEquals("发现新版本", screen.vBinding.tip.text.toString())
        assertEquals("v2.0.0 2.00KB | 当前版本:V1.2", screen.vBinding.version.text.toString())
        screen.vBinding.updateTv.performClick()
        screen.onBackPressedDispatcher.onBackPressed()
        assertFalse(screen.isFinishing)
        awaitValue { screen.vBinding.version.text.toString().takeIf { it == "v2.0.0" } }
        assertEquals("当前版本", screen.vBinding.tip.text.toString())
    }

    // J-61: the device screen opened with no recorder connected (as after an unbind) shows "--" for its name and address.
    @Test
    fun j61_deviceScreenWithoutRecorder() {
        startDevice()
        val my = Robolectric.buildActivity(MyWinTalkActivity::class.java).setup().get()
        idle(1)
        assertEquals(listOf("--", "--"), my.items.take(2).map { it.value })
    }

    /** Logged in with WiNTALK as the record source (the Me page's sound source choice) and the recorder connected. */
    private fun connectedRecorder(): Pair<BleManager, BluetoothGatt> {
        SharePreferenceUtil.putSync("USE_TALK", true)
        val manager = startDevice()
        val recorder = adapter.getRemoteDevice("00:11:22:33:44:55").also { shadowOf(it).setName("CB08-0001") }
        BleConfig.client.connectDevice(recorder)
        val gatt = manager.gatt
        shadowOf(gatt).setGattCallback(later(manager.gattCallback))
        shadowOf(gatt).addDiscoverableService(recorderService)
        shadowOf(gatt).notifyConnection(recorder.address)
        idle(1)
        return manager to gatt
    }

    private fun vitals() = Robolectric.buildActivity(VitalsActivity::class.java, Intent(app, VitalsActivity::class.java).putExtra("params",
        hashMapOf<String, Any>("nurseCollectId" to "nc1", "vitalsUrl" to "/html/vitals/index.html", "vitalsTitle" to "体征采集"))).setup()

    /** TYPE and CMD of the last command written to the recorder. */
    private fun lastCommand(gatt: BluetoothGatt) = shadowOf(gatt).latestWrittenBytes.let { ((it[6].toInt() and 0xFF) shl 8) or (it[7].toInt() and 0xFF) }

    private fun confirmLatestDialog() {
        idle(0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(0)
    }

    // J-63: start, pause, resume and stop the recorder; its audio is uploaded with the collection (voiceSave) and the page closes.
    @Test
    fun j63_vitalsRecordedOnTheRecorderAndUploaded() {
        val (manager, gatt) = connectedRecorder()
        val page = vitals().get()
        assertEquals("WiNTALK已连接", page.vBinding.deviceStatus.text.toString())
        page.vBinding.vitalsStart.performClick()
        assertTrue(page.isRecording)
        assertEquals(0x0100, lastCommand(gatt))
        manager.sendCallback(10, ByteArray(320) { 1 })
        page.vBinding.speech.performClick()
        assertEquals(0x0305, lastCommand(gatt))
        page.vBinding.speech.performClick()
        assertEquals(0x0307, lastCommand(gatt))
        page.vBinding.speechEnd.performClick()
        confirmLatestDialog()
        assertEquals(0x0303, lastCommand(gatt))
        // the upload starts 100 ms after the stop; the page closes when the success toast ends
        awaitValue { idle(1); page.isFinishing.takeIf { it } }
        // the server holds the collection now: deleting it is accepted
        assertTrue(runBlocking { AppRepository.vitalDelete("""{"nurseCollectId":"nc1"}""") }.contains("\"code\":0"))
    }

    // J-63: the recorder dropping out mid-recording cancels the collection and opens the device search.
    @Test
    fun j63_recorderLostMidRecordingOpensSearch() {
        val (_, gatt) = connectedRecorder()
        val page = vitals().get()
        page.vBinding.vitalsStart.performClick()
        idle(1)
        shadowOf(gatt).notifyDisconnection("00:11:22:33:44:55")
        idle(1)
        assertFalse(page.isRecording)
        assertEquals(WinTalkStartActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    // J-63: back during a recording asks first; confirming cancels the collection on the server (vitalDelete) and closes.
    @Test
    fun j63_backWhileRecordingCancelsTheCollection() {
        connectedRecorder()
        runBlocking { AppRepository.voiceSave(mapOf("nurseCollectId" to "nc1"), File.createTempFile("vitals", ".mp3")) }
        val page = vitals().get()
        page.vBinding.vitalsStart.performClick()
        page.onBackPressedDispatcher.onBackPressed()
        assertFalse(page.isFinishing)
        confirmLatestDialog()
        assertTrue(page.isFinishing)
        // the collection is gone: a second delete is refused
        awaitValue { runBlocking { AppRepository.vitalDelete("""{"nurseCollectId":"nc1"}""") }.takeIf { !it.contains("\"code\":0") } }
    }

    /** The page binds a patient (winning.physicalAction) through the JS bridge. */
    private fun pageBindsPatient(page: VitalsActivity, visitId: String) {
        val web = page.findViewById<MyWebView>(R.id.web)
        val client = shadowOf(web).webViewClient
        client.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/")
        val queue = JSONArray().put(JSONObject().put("handlerName", "winning.physicalAction").put("callbackId", "cb_$visitId")
            .put("data", """{"visitId":"$visitId","bedNo":"1","fullName":"李四"}"""))
        client.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode(queue.toString(), "UTF-8").replace("+", "%20"))
        idle(0)
    }

    /** The patient split (durationList) the page last sent with its save, as it logs it: one patient, cut by the clock. */
    private fun assertSentSplit(visitId: String) {
        val sent = JSONArray(XLog.getList(LogTag.OTHER).first { "切割音频数组" in it }.substringAfter("切割音频数组:").substringBeforeLast(":"))
        assertEquals(sent.toString(), listOf(visitId), (0 until sent.length()).map { sent.getJSONObject(it).getString("visitId") })
        // 300 ms recorded, less 200; the 2 s paused are left out
        assertTrue(sent.toString(), sent.getJSONObject(0).getLong("durationSplit") in 100 until 1800)
    }

    // J-63: the bound patient's split leaves the pause out, also when ended while paused; a recording started after a failed
    // save sends only its own split.
    @Test
    fun j63_patientSplitsLeavePausesOutAndStartAfresh() {
        connectedRecorder()
        XLog.initLog(true)
        XLog.setSaveOtherToMemory(true)
        val page = vitals().get()
        pageBindsPatient(page, "v1")
        page.vBinding.vitalsStart.performClick()
        page.vBinding.speech.performClick()
        Thread.sleep(2000)
        page.vBinding.speech.performClick()
        Thread.sleep(300)
        StandInServer.stop()
        page.vBinding.speechEnd.performClick()
        confirmLatestDialog()
        assertSentSplit("v1")
        idle(1)
        assertFalse(page.isFinishing)

        pageBindsPatient(page, "v2")
        page.vBinding.vitalsStart.performClick()
        Thread.sleep(300)
        page.vBinding.speech.performClick()
        Thread.sleep(2000)
        page.vBinding.speechEnd.performClick()
        confirmLatestDialog()
        assertSentSplit("v2")
    }
}
