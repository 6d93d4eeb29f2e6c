/*
 * Tests the BLE client kept in BleConfig.client by giving it a real BleManager against
 * Robolectric's Bluetooth shadows. Each test constructs a bare Host activity as the context,
 * enables the shadow adapter and sets client.target; dropManager clears target again because the
 * client is shared across tests. Scan results and GATT notifications are fed in by calling the
 * manager's scanCallback and gattCallback directly, while the client's listener records event
 * types and, for type 6, the parsed Frame.
 */
package com.tortalix.mmcp.meet

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Looper
import androidx.viewbinding.ViewBinding
import app.ble.BleConfig
import app.ble.BleManager
import app.ble.BleManagerBase
import com.plugin.veltevex.bluetoothlib.bean.Frame
import com.tortalix.libbase.base.BaseActivity
import java.time.Duration
import java.util.Locale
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
    /**
     * Gives the tests a concrete BaseActivity with no layout of its own, so there is a Context for
     * the Bluetooth system service and for BleManager.
     */
    class Host : BaseActivity<ViewBinding>()

    @After
    fun dropManager() {
        /**
         * Clears the shared client's manager so the next test starts without a connected GATT.
         */
        BleConfig.client.target = null
    }

    // J-61 rules: a BLE scan lists each recorder of the build's vendor (EM, name "CB08") once, ends after 30 s, then connects over GATT.
    @Test
    fun j61_scanListsVendorDevicesOnceEndsAfterTimeoutAndConnects() {
        // Only constructed, not set up, because the test needs only a Context.
        val host = Robolectric.buildActivity(Host::class.java).get()
        val adapter = (host.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // The shadow adapter starts disabled, and scanning is meant to happen on an enabled one.
        shadowOf(adapter).setEnabled(true)
        val client = BleConfig.client
        client.target = BleManager(host)
        val events = mutableListOf<Int>()
        // Records each event type in order; the payload is ignored here.
        client.setListener { type, _ -> events += type }

        client.scanDevices(true)
        // Two remote devices: one named with the vendor's CB08 prefix, one not.
        val recorder = adapter.getRemoteDevice("00:11:22:33:44:55").also { shadowOf(it).setName("CB08-0001") }
        val phone = adapter.getRemoteDevice("00:11:22:33:44:66").also { shadowOf(it).setName("Phone") }
        val callback = client.target!!.scanCallback
        // The recorder is reported twice and the phone once; the list must hold the recorder a
        // single time, so repeats are dropped and other names are filtered out.
        listOf(recorder, recorder, phone).forEach { callback.onScanResult(1, ScanResult(it, null, -50, 0L)) }
        assertEquals(listOf(recorder), client.target!!.scannedDevices.map { it.bluetoothDevice })
        // Only one type-3 event fires, for the one device actually added; the repeat and the phone
        // produce none.
        assertEquals(listOf(3), events)

        // Moving the clock forward 30 s fires the scan timeout, which adds event 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(listOf(3, 4), events)

        client.connectDevice(recorder)
        assertNotNull(client.target!!.gatt)
        // Connecting opens a GATT client on exactly that device.
        assertEquals(recorder, client.target!!.gatt.device)
    }



    // J-61: on a connected recorder, DEVICE_INFO runs the EM query chain over GATT; the merged reply reads as battery, record state, storage and firmware.
    @Test
    fun j61_deviceInfoChainOverGattReadsAsDeviceInfo() {
        val host = Robolectric.buildActivity(Host::class.java).get()
        val adapter = (host.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        val client = BleConfig.client
        val manager = BleManager(host).also { client.target = it }
        // Connected first, so that manager.gatt exists before services are discovered on it.
        client.connectDevice(adapter.getRemoteDevice("00:11:22:33:44:55").also { shadowOf(it).setName("CB08-0001") })
        val gatt = manager.gatt
        // The notify characteristic carries the client-config descriptor, so the manager has
        // somewhere to write when it enables notifications.
        val read = BluetoothGattCharacteristic(uuid("ae22"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
            .apply { addDescriptor(BluetoothGattDescriptor(BleManagerBase.CLIENT_CONFIG_UUID, 0)) }
        val service = BluetoothGattService(uuid("ae20"), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(BluetoothGattCharacteristic(uuid("ae21"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0))
            addCharacteristic(read)
        }
        // The service is added to the shadow GATT and discovered before onServicesDiscovered runs
        // with status 0 (GATT_SUCCESS), so the manager finds its write and notify characteristics.
        manager.gattCallback.onServicesDiscovered(gatt.also { shadowOf(it).addDiscoverableService(service); it.discoverServices() }, 0)
        val frames = mutableListOf<Frame>()
        // Only type-6 messages carry a Frame; other event types are ignored.
        client.setListener { type, msg -> if (type == 6) frames += msg as Frame }

        // The stand-in recorder answers each query of the chain: 0003 battery, 0313 record state, 0001 storage, 000A firmware.
        val answers = mapOf(0x0003 to reply(0x0004, byteArrayOf(80)), 0x0313 to reply(0x0314, byteArrayOf(1)),
            0x0001 to reply(0x0002, le32(1048576) + le32(3145728)), 0x000A to reply(0x000B, "1.2".toByteArray()))
        // A single DEVICE_INFO command starts the chain, and each step writes its own query.
        client.sendCommand(client.pack(Frame.DEVICE_INFO))
        // One round per query in the chain: the reply to the latest write is set on the notify
        // characteristic and then delivered, which makes the manager write the next query.
        repeat(4) {
            val query = shadowOf(gatt).latestWrittenBytes
            // The command code is read big-endian from bytes 6 and 7; for example 0x03, 0x13 gives
            // 0x0313, which maps to the record-state reply. getValue throws on a code outside the
            // four.
            read.value = answers.getValue(((query[6].toInt() and 0xFF) shl 8) or (query[7].toInt() and 0xFF))
            manager.gattCallback.onCharacteristicChanged(gatt, read)
        }

        // single requires the four replies to be merged into exactly one DEVICE_INFO frame.
        val info = frames.single { it.cmd == Frame.DEVICE_INFO }.dataFormat()
        assertEquals(80, info.batteryPercent)
        assertEquals("录音中", info.recordState)
        // The storage reply carries 1048576 and then 3145728, and these asserts expect them as 1.0
        // available and 3.0 total, which is each value divided by 1024 twice.
        assertEquals(3.0, info.storageGB, 0.0)
        assertEquals(1.0, info.availableGB, 0.0)
        assertEquals("1.2", info.firmwareVersion)
        // a phone set to a comma-decimal language reads the same reply
        val locale = Locale.getDefault()
        // Parsing the same frame again under a locale that writes decimals with a comma must still
        // give 3.0.
        Locale.setDefault(Locale.GERMANY)
        try {
            assertEquals(3.0, frames.single { it.cmd == Frame.DEVICE_INFO }.dataFormat().storageGB, 0.0)
        } finally {
            // Restores the locale in finally, so later tests keep the default even when the assert
            // fails.
            Locale.setDefault(locale)
        }
    }
}
