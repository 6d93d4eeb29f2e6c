package com.tortalix.mmcp.meet

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Looper
import androidx.viewbinding.ViewBinding
import app.ble.BleConfig
import app.ble.BleManager
import com.tortalix.libbase.base.BaseActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BleClientTest {
    class Host : BaseActivity<ViewBinding>()

    @After
    fun dropManager() {
        BleConfig.settings.target = null
    }

    // J-61 rules: a BLE scan lists each recorder of the build's vendor (EM, name "CB08") once, ends after 30 s, then connects over GATT.
    @Test
    fun j61_scanListsVendorDevicesOnceEndsAfterTimeoutAndConnects() {
        val host = Robolectric.buildActivity(Host::class.java).get()
        val adapter = (host.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        val settings = BleConfig.settings
        settings.target = BleManager(host)
        val events = mutableListOf<Int>()
        settings.setListener { type, _ -> events += type }

        settings.scanDevices(true)
        val recorder = adapter.getRemoteDevice("00:11:22:33:44:55").also { shadowOf(it).setName("CB08-0001") }
        val phone = adapter.getRemoteDevice("00:11:22:33:44:66").also { shadowOf(it).setName("Phone") }
        val callback = settings.target!!.scanCallback
        listOf(recorder, recorder, phone).forEach { callback.onScanResult(1, ScanResult(it, null, -50, 0L)) }
        assertEquals(listOf(recorder), settings.target!!.scannedDevices.map { it.bluetoothDevice })
        assertEquals(listOf(3), events)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(listOf(3, 4), events)

        settings.connectDevice(recorder)
        assertNotNull(settings.target!!.gatt)
        assertEquals(recorder, settings.target!!.gatt.device)
    }
}
