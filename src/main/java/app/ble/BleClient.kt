/*
 * Forwards the app's Bluetooth work to the BleManager held in target: scanning, connecting,
 * reconnecting, writing commands, and the IPublic framing and OTA calls. Outcomes go back through
 * the manager's sendCallback as a code and a value. A failed connect sends 5 with 30001 or 30003,
 * and the end of classic discovery sends 4. target must be set first: several methods return
 * quietly while it is null, but connectDevice, sendCommand and the IPublic overrides throw through
 * !!.
 */
package app.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.plugin.veltevex.bluetoothlib.bean.Frame
import com.plugin.veltevex.bluetoothlib.factory.IPublic
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import java.io.File

/**
 * The app's BLE client (BleConfig.client): the BLE role of the merged ComponentHost (kind 15),
 * working on the BleManager held in target.
 */
@SuppressLint("MissingPermission")
class BleClient : IPublic {

    /**
     * Null until assigned from outside; every method reads it afresh.
     */
    @JvmField
    var target: BleManager? = null

    /**
     * Built on the first registerBluetoothReceiver call and reused by later ones.
     */
    private var receiver: BroadcastReceiver? = null

    fun setListener(listener: DataCallback?) {
        // Does nothing while target is null, so a listener set before then is dropped.
        val manager = target ?: return
        manager.callback = listener
    }

    /**
     * Classic discovery and the LE scan are stopped before connecting so neither keeps running
     * during the connection attempt. A device with no
     * name is refused with 30003; an exception from connectGatt is reported as 30001.
     */
    fun connectDevice(device: BluetoothDevice?) {
        val manager = target!!
        manager.checkAdapter()
        // The previous connection is dropped before manager.gatt is overwritten below.
        manager.disconnect()
        manager.adapter.cancelDiscovery()
        manager.adapter.bluetoothLeScanner?.stopScan(manager.scanCallback)
        if (device != null && device.name != null) {
            try {
                manager.gatt = device.connectGatt(manager.context, false, manager.gattCallback, BluetoothDevice.TRANSPORT_LE)
            } catch (error: Exception) {
                manager.sendCallback(5, 30001)
            }
        } else {
            manager.sendCallback(5, 30003)
        }
    }

    fun reconnect(): Boolean {
        val manager = target ?: return false
        manager.checkAdapter()
        val gatt = manager.gatt
        // False when no gatt was ever stored; otherwise the result of gatt.connect on the stored
        // gatt.
        return gatt != null && gatt.connect()
    }

    fun isBluetoothEnabled(): Boolean {
        val adapter = target?.adapter ?: return false
        return adapter.isEnabled
    }

    fun registerBluetoothReceiver() {
        val manager = target ?: return
        manager.checkAdapter()
        // The adapter is asked to turn on before the receiver is registered.
        manager.adapter.enable()
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND)
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        // The receiver keeps the manager captured on the first call, even if target changes later.
        if (receiver == null) {
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    when (intent.action) {
                        // Only these two actions are handled; the other registered actions reach
                        // the receiver and are ignored. Found devices go to
                        // BleManager.handleScanResult with a null third argument.
                        BluetoothDevice.ACTION_FOUND -> BleManager.handleScanResult(
                            manager, intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE), null
                        )
                        BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> manager.sendCallback(4, null)
                    }
                }
            }
        }
        manager.context.registerReceiver(receiver, intentFilter)
    }

    fun scanDevices(isScanBle: Boolean) {
        val manager = target ?: return
        manager.checkAdapter()
        // Each scan starts with an empty result list.
        manager.scannedDevices.clear()
        val handler = manager.handler
        // A 1001 still pending from an earlier scan is removed, so the 30 s timer counts from this
        // scan.
        handler.removeMessages(1001)
        val adapter = manager.adapter
        if (adapter.isDiscovering) {
            adapter.cancelDiscovery()
        }
        // A running LE scan is stopped whichever kind is about to start.
        adapter.bluetoothLeScanner?.stopScan(manager.scanCallback)
        if (isScanBle) {
            // A report delay of 0 delivers each result at once, and the null filter list matches
            // every device.
            val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).setReportDelay(0L).build()
            adapter.bluetoothLeScanner?.startScan(null, settings, manager.scanCallback)
            XLog.d("开始搜索BLE蓝牙", LogTag.OTHER)
        } else {
            // The log shows whether startDiscovery was accepted and whether the adapter is on.
            XLog.d("开始搜索设备" + adapter.startDiscovery() + ":" + adapter.isEnabled, LogTag.OTHER)
        }
        // Both scan kinds are stopped by the 1001 message after 30 s.
        handler.sendEmptyMessageDelayed(1001, 30000L)
    }

    fun sendCommand(buffer: ByteArray?) {
        val manager = target!!
        manager.writeData(manager.factory.getCommandService(), buffer)
    }

    /**
     * Each IPublic override delegates to target and throws if it is unset.
     */
    override fun cmdToCmdString(cmd: Int): String = target!!.cmdToCmdString(cmd)

    override fun pack(cmd: String, data: ByteArray): ByteArray? = target!!.pack(cmd, data)

    override fun parse(input: ByteArray, characteristicId: String): Frame? = target!!.factory.parse(input, characteristicId)

    override fun realAudioFormat(): String = target!!.realAudioFormat()

    override fun updateOta(file: File) {
        target!!.updateOta(file)
    }
}
