/*
 * Adapts one Bluetooth LE device family to the IFactory contract. It accepts devices by advertised
 * name and finds the command and notify characteristics under one GATT service. It also converts
 * between command names and binary frames. The characteristic fields are set only in
 * updateService, so getCommandService and getReadCharacteristicS return nulls until it has run.
 * pack builds outgoing frames, and parse checks and decodes incoming notification bytes, using
 * cmdStringToCmd and cmdToCmdString as inverse code tables.
 */
package com.plugin.veltevex.bluetoothlib.factory

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import androidx.annotation.RequiresPermission
import com.plugin.veltevex.bluetoothlib.bean.Crc16
import com.plugin.veltevex.bluetoothlib.bean.Frame
import java.io.File
import java.util.Locale

class BXSFactory(val callback: IFactory.Callback) : IFactory, IPublic {
    private val VER = 1
    /**
     * Written low byte first at the start of each packed frame: 8177 is 0x1FF1, so pack emits 0xF1
     * then 0x1F.
     */
    private val HEAD_APP = 8177
    private val serviceId = "f2f0"
    private val writeCharacteristicId = "F2F1"
    private val readCharacteristicId = "F2F2"
    private val realCharacteristicId = "F2F3"

    /**
     * Stays null until updateService finds a matching characteristic, and also when the device
     * lacks it.
     */
    private var appCommandService: BluetoothGattCharacteristic? = null
    private var realTimeService: BluetoothGattCharacteristic? = null
    private var readTimeService: BluetoothGattCharacteristic? = null


    @RequiresPermission
    override fun filterSuitDevice(scanRecord: ByteArray?, bluetoothDevice: BluetoothDevice?): Boolean {
        return bluetoothDevice?.name?.startsWith("Prechat") ?: false
    }

    override fun getPreferredMtu() = super<IFactory>.getPreferredMtu()

    override fun updateService(services: List<BluetoothGattService>) {
        for (gattService in services) {
            val serviceUuid = gattService.uuid.toString()
            if (serviceUuid.contains(serviceId)) {
                for (characteristic in gattService.characteristics) {
                    // Keeps only the first dash-separated group of the UUID, uppercased. A UUID
                    // beginning 0000f2f1- becomes 0000F2F1, which the contains checks below match
                    // against F2F1.
                    val characteristicUuid = characteristic.uuid.toString().split("-").let { item ->
                        item.take(item.indexOfLast { it.isNotEmpty() } + 1).first().uppercase(Locale.getDefault())
                    }
                    //在serviceId下找到发送指令Characteristic
                    if (characteristicUuid.contains(writeCharacteristicId)) {
                        appCommandService = characteristic
                    }
                    if (characteristicUuid.contains(readCharacteristicId)) {
                        readTimeService = characteristic
                        //打开实时通知通道
                        callback.openNotification(characteristic)
                    }
                    if (characteristicUuid.contains(realCharacteristicId)) {
                        realTimeService = characteristic
                        //打开实时通知通道
                        callback.openNotification(characteristic)
                    }
                }
            }
        }


    }

    override fun characteristicNotify(characteristic: BluetoothGattCharacteristic) {
        val characteristicUuid = characteristic.uuid.toString()
        //读通道通知开启后再开启实时通道
        if (characteristicUuid.startsWith(readCharacteristicId)) {
            realTimeService?.let {
                callback.openNotification(it)
            }
        }

    }

    /**
     * Unknown names give code 0. The codes mirror cmdToCmdString, so START_RECORD packs as 6 and
     * parses back to START_RECORD.
     */
    fun cmdStringToCmd(cmd: String): Int {
        return if (cmd == Frame.DEVICE_INFO) {
            5
        } else if (cmd == Frame.START_RECORD) {
            6
        } else if (cmd == Frame.STOP_RECORD) {
            7
        } else {
            0
        }
    }

    override fun cmdToCmdString(cmd: Int): String {
        return when (cmd) {
            5 -> {
                Frame.DEVICE_INFO
            }
            6 -> {
                Frame.START_RECORD
            }

            7 -> {
                Frame.STOP_RECORD
            }
            else -> ""
        }
    }

    /**
     * Head layout is header low byte, header high byte, version, command code and a one-byte data
     * length, followed by the data and then Crc16.append's output. With five data bytes and
     * START_RECORD, the head is F1 1F 01 06 05.
     */
    override fun pack(cmd: String, data: ByteArray): ByteArray {
        var headData = byteArrayOf(
            (HEAD_APP and 0xff).toByte(),
            (HEAD_APP shr 8 and 0xff).toByte(),
            VER.toByte(),
            cmdStringToCmd(cmd).toByte(),
            data.size.toByte()
        )
        headData += data
        return Crc16.append(headData)
    }

    override fun getSnData(data: ByteArray?): String {
        return ""
    }



    override fun parse(input: ByteArray, characteristicId: String): Frame? {
        // Seven bytes is the smallest frame: five head bytes, no data and a two-byte checksum.
        if (input.size < 7) {
            return null
        }
        val header = input[0].toInt() and 0xFF or (input[1].toInt() and 0xFF shl 8)
        val ver = input[2].toInt() and 0xFF
        val cmd = input[3].toInt() and 0xFF
        val data_len = input[4].toInt() and 0xFF
        // For data_len 3 the input needs at least 10 bytes, with the checksum at indexes 8 and 9.
        if (5 + data_len + 2 > input.size) {
            return null
        }
        val data = input.copyOfRange(5, 5 + data_len)
        // The checksum covers the head and data, and the received value is read low byte first. On
        // a mismatch the frame is dropped as null.
        val crc16 = Crc16.calc(input.copyOfRange(0, 5 + data_len))
        val getCrc16 = (input[5 + data_len].toInt() and 0xFF) or (input[5 + data_len + 1].toInt() and 0xFF shl 8)
        return if (crc16 == getCrc16) {
            Frame(
                header, ver, cmd, data_len, data,
                cmdToCmdString(cmd), true
            )

        } else {
            null
        }
    }


    override fun getCommandService(): BluetoothGattCharacteristic? {
        return appCommandService
    }

    override fun getReadCharacteristicS(): List<BluetoothGattCharacteristic?> {
        // Order is real-time, command, read, and any entry updateService did not find is null.
        return listOf(realTimeService, appCommandService, readTimeService)
    }

    override fun realAudioFormat(): String {
        return "mp3"
    }

    override fun updateOta(file: File) {
    }
}
