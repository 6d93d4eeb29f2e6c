/*
 * Adapts one BLE device family to the IFactory contract: it accepts scanned devices by name, picks
 * three GATT characteristics out of the discovered services, builds command packets and turns
 * incoming notification data back into Frame objects. updateService must run first, because it
 * fills the characteristic fields that notification enabling, getCommandService and
 * getReadCharacteristicS hand out. parse keeps state between calls. A frame started by one packet
 * keeps collecting payload from later packets until a packet with the end marker arrives.
 */
package com.plugin.veltevex.bluetoothlib.factory

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

import androidx.annotation.RequiresPermission

import app.ble.BleConfig
import app.ble.BleManager
import app.ble.BleUtils

import com.plugin.veltevex.bluetoothlib.bean.Frame

import java.io.File
import java.util.Locale

class XDLFactory(val callback: IFactory.Callback) : IFactory {


    /**
     * FFF5 characteristic found in an FFF3 service. parse returns no frame for data from it.
     */
    private var realTimeService: BluetoothGattCharacteristic? = null
    /**
     * FFFB characteristic found in an FFF9 service. updateService opens notifications on it first.
     */
    private var readService: BluetoothGattCharacteristic? = null
    /**
     * FFFA characteristic from the same FFF9 service, returned as the command characteristic.
     */
    private var appCommandService: BluetoothGattCharacteristic? = null
    /**
     * Frame being assembled across successive parse calls. It stays null until a packet with a
     * start marker arrives, so payload-only packets before that are dropped.
     */
    private var xdlFrame: Frame? = null;

    @RequiresPermission
    override fun filterSuitDevice(
        scanRecord: ByteArray?,
        bluetoothDevice: BluetoothDevice?
    ): Boolean {
        // Needs a non-null name containing YHY. The scan record is not consulted.
        return bluetoothDevice != null && bluetoothDevice.name != null && bluetoothDevice.name.contains(
            "YHY"
        )
    }

    override fun characteristicNotify(characteristic: BluetoothGattCharacteristic) {
        // When this runs for the FFFB characteristic, it goes on to enable the FFF5 one, so the
        // two are turned on one after the other. Nothing happens if updateService found no FFF5
        // characteristic.
        if (characteristic.uuid.toString().uppercase(Locale.getDefault()).contains("FFFB")) {
            if (realTimeService != null) {
                callback.openNotification(realTimeService!!)
            }
        }
    }


    override fun updateService(services: List<BluetoothGattService>) {
        services.forEach { service ->
            if (service.uuid.toString().uppercase(Locale.getDefault()).contains("FFF3")) {
                // Each characteristic is matched on the first UUID segment, uppercased. For
                // example, 0000fff5-0000-1000-... gives 0000FFF5.
                service.characteristics.forEach { characteristic ->
                    var model = characteristic.uuid.toString().split("-").dropLastWhile { it.isEmpty() }
                        .toTypedArray()[0].uppercase(Locale.getDefault())
                    if (model.contains("FFF5")) {
                        realTimeService = characteristic
                    }
                }
            }

            if (service.uuid.toString().uppercase(Locale.getDefault()).contains("FFF9")) {
                service.characteristics.forEach { characteristic ->
                    var model = characteristic.uuid.toString().split("-").dropLastWhile { it.isEmpty() }
                        .toTypedArray()[0].uppercase(Locale.getDefault())
                    if (model.contains("FFFA")) {
                        appCommandService = characteristic
                    }
                    if (model.contains("FFFB")) {
                        readService = characteristic
                    }

                }
            }
        }
        // Requires that an FFFB characteristic was found. If none was, the !! throws a
        // NullPointerException.
        callback.openNotification(readService!!)

    }

    override fun pack(cmd: String, data: ByteArray): ByteArray {
        // START_RECORD packets carry an extra trailing byte of 1: header bytes 0–7, the command
        // byte 0x61 at index 8, then 1, ten bytes in all. Every other command gives nine bytes,
        // and an unknown name sends command 0x00.
        if (cmd == Frame.START_RECORD) {
            return byteArrayOf(
                0,
                1,
                97,
                105,
                109,
                116,
                45,
                48,
                cmdStringToCmd(cmd).toByte(),
                1
            )
        }
        return byteArrayOf(
            0,
            1,
            97,
            105,
            109,
            116,
            45,
            48,
            cmdStringToCmd(cmd).toByte(),
        );
    }

    override fun parse(input: ByteArray, characteristicId: String): Frame? {
        // Data from the FFF5 characteristic is ignored and yields null.
        if (characteristicId.uppercase(Locale.getDefault()).contains("FFF5")) {
            return null;
        }
        var realData = BleUtils.bytesToHex(input);
        val config = BleConfig.client;
        // A packet with both markers is a whole frame. In hex, characters 16–17 are byte 8, the
        // command byte, and substring(20) drops the first ten bytes before the end marker text is
        // removed.
        if (realData!!.contains("61696d742d31") && realData!!.contains("61696d742d30")) {
            val cmdStr = realData.substring(16, 18);
            val cmdInt = cmdStr.toInt(16);
            // The command name is looked up through the factory held by the shared BleManager
            // client, not through this instance.
            val cmdString = (config.target as BleManager).factory
                .cmdToCmdString(cmdInt)
            xdlFrame = Frame(cmd = cmdString, isLast = true)
            realData =
                realData!!.substring(20).replace("61696d742d31", "")
        } else if (realData!!.contains("61696d742d31")) {
            xdlFrame?.isLast = true
            realData = realData!!.replace("61696d742d31", "")
        } else if (realData!!.contains("61696d742d30")) {
            val cmdStr = realData.substring(16, 18);
            val cmdInt = cmdStr.toInt(16);
            val cmdString = (config.target as BleManager).factory
                .cmdToCmdString(cmdInt)

            xdlFrame = Frame(cmd = cmdString, isLast = false)
            realData = realData!!.substring(20)
        }
        // Whatever hex remains, including packets with no marker, is turned back into bytes two
        // characters at a time. For example, "0a1f" becomes 0x0A, 0x1F.
        var data = ByteArray(realData!!.length / 2)
        for (i in 0 until realData!!.length step 2) {
            val index = i / 2
            data[index] =
                realData!!.substring(i, i + 2).toInt(16).toByte()
        }
        // Payload is appended only when a frame exists. The same Frame instance is returned on
        // every call until the next start marker, so callers rely on isLast to know it is
        // complete.
        xdlFrame?.let { it.data = it.data.plus(data) }
        return xdlFrame;
    }

    /**
     * Unknown command names map to 0x00.
     */
    fun cmdStringToCmd(cmd: String): Int {
        if (cmd == Frame.START_RECORD) {
            return 0x61
        }
        if (cmd == Frame.DEVICE_INFO) {
            return 0x71
        }
        if (cmd == Frame.STOP_RECORD) {
            return 0x62
        }
        return 0x00
    }

    override fun cmdToCmdString(cmd: Int): String {
        return when (cmd) {
            0x61 -> Frame.START_RECORD
            // Both 0x62 and 0x77 map to STOP_RECORD, while cmdStringToCmd sends STOP_RECORD as
            // 0x62. Unknown codes give an empty name.
            0x62, 0x77 -> Frame.STOP_RECORD
            0x71 -> Frame.DEVICE_INFO
            else -> ""
        }
    }

    override fun getReadCharacteristicS(): List<BluetoothGattCharacteristic?> {
        // Order is read, command, real-time. Entries are null until updateService has found them.
        return listOf(readService, appCommandService, realTimeService)
    }

    override fun getCommandService(): BluetoothGattCharacteristic? {
        return appCommandService
    }

    override fun getSnData(data: ByteArray?): String {
        return ""
    }

    override fun realAudioFormat(): String {
        return "opus"
    }

    override fun updateOta(file: File) {

    }

    companion object
}
