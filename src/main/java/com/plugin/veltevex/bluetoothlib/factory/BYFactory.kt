/*
 * Adapts a second Bluetooth LE device family to IFactory and adds a firmware-upgrade exchange on
 * another GATT service. updateService records the command, read, real-time and upgrade
 * characteristics, then enables notifications on the read characteristic only. Further
 * notifications are chained through characteristicNotify: confirmation of the read channel enables
 * the real-time channel, and confirmation of the upgrade transfer channel starts prepare.
 * updateOta stores the file and enables that transfer channel. prepare writes a TLV status
 * command, and replies reaching parse go to handleOtaCmd, which writes the next command.
 */
package com.plugin.veltevex.bluetoothlib.factory

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import androidx.annotation.RequiresPermission
import app.ble.BleUtils
import com.plugin.veltevex.bluetoothlib.bean.Crc16
import com.plugin.veltevex.bluetoothlib.bean.Frame
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.util.Locale

class BYFactory(val callback: IFactory.Callback) : IFactory, IPublic {
    private val VER = 1
    /**
     * 11730 is 0x2DD2, so pack writes 0xD2 then 0x2D at the start of each frame.
     */
    private val BY_HEAD_APP = 11730
    private val serviceId = "E5E0"
    private val writeCharacteristicId = "E5E1"
    private val readCharacteristicId = "E5E2"
    private val realCharacteristicId = "E5E3"
    private val offlineCharacteristicId = "E5E4"


    private val otaServiceId = "F5F0"
    private val otaRtCharacteristicId = "F5F1"//查询状态
    private val otaTxCharacteristicId = "F5F2"//副本服务

    private var appCommandService: BluetoothGattCharacteristic? = null
    /**
     * prepare and handleOtaCmd write upgrade commands here, and parse routes replies from
     * otaTxService to handleOtaCmd.
     */
    private var otaRtService: BluetoothGattCharacteristic? = null //查询通道
    private var otaTxService: BluetoothGattCharacteristic? = null
    private var realTimeService: BluetoothGattCharacteristic? = null
    private var readTimeService: BluetoothGattCharacteristic? = null
    /**
     * Stored by updateOta and read by prepare once the transfer channel's notification is
     * confirmed.
     */
    private var mFile: File? = null


    @RequiresPermission
    override fun filterSuitDevice(scanRecord: ByteArray?, bluetoothDevice: BluetoothDevice?): Boolean {
        // Any non-null name passes the name check, so acceptance rests on the scan record. Its hex
        // text from BleUtils.bytesToHex must begin with the fixed prefix, and a null record
        // rejects the device.
        if (bluetoothDevice?.name?.startsWith("") == true) {
            scanRecord?.let {
                val record = BleUtils.bytesToHex(it)
                return record?.startsWith("5c37") == true
            }
            return false
        }
        return false
    }

    override fun getPreferredMtu() = super<IFactory>.getPreferredMtu()

    override fun updateService(services: List<BluetoothGattService>) {
        for (gattService in services) {
            val serviceUuid = gattService.uuid.toString().uppercase(Locale.getDefault())
            if (serviceUuid.contains(otaServiceId)) {
                for (characteristic in gattService.characteristics) {
                    // Only the first dash-separated group is kept, uppercased, so a UUID starting
                    // 0000f5f1- yields 0000F5F1.
                    val characteristicUuid = characteristic.uuid.toString().split("-").let { item ->
                        item.take(item.indexOfLast { it.isNotEmpty() } + 1).first().uppercase(Locale.getDefault())
                    }
                    //在otaServiceId下找到查询状态通道和多副本传输通道
                    if (characteristicUuid.contains(otaRtCharacteristicId)) {
                        otaRtService = characteristic
                    }
                    if (characteristicUuid.contains(otaTxCharacteristicId)) {
                        otaTxService = characteristic
                    }

                }
            }
            if (serviceUuid.contains(serviceId)) {
                for (characteristic in gattService.characteristics) {
                    val characteristicUuid = characteristic.uuid.toString().split("-").let { item ->
                        item.take(item.indexOfLast { it.isNotEmpty() } + 1).first().uppercase(Locale.getDefault())
                    }
                    //在serviceId下找到发送指令Characteristic
                    if (characteristicUuid.contains(writeCharacteristicId)) {
                        appCommandService = characteristic
                    }
                    if (characteristicUuid.contains(readCharacteristicId)) {
                        readTimeService = characteristic
                    }
                    if (characteristicUuid.contains(realCharacteristicId)) {
                        realTimeService = characteristic
                    }
                }
            }
        }

        // Only the read channel is enabled here. The real-time channel follows in
        // characteristicNotify after this one is confirmed, so requests go out one at a time.
        callback.openNotification(readTimeService!!)

    }

    override fun characteristicNotify(characteristic: BluetoothGattCharacteristic) {
        XLog.d("蓝牙设备设置通知成功:${characteristic.uuid}", LogTag.OTHER)
        val characteristicUuid = characteristic.uuid.toString().uppercase(Locale.getDefault())
        //读通道通知开启后再开启实时通道
        if (characteristicUuid.contains(readCharacteristicId)) {
            realTimeService?.let {
                callback.openNotification(it)
            }
        } else if (characteristicUuid.contains(otaTxCharacteristicId)) {
            // Only updateOta enables this channel, so its confirmation is the signal to send the
            // status command for the stored file.
            prepare()
        }
    }

    fun cmdStringToCmd(cmd: String): Int {
        return if (cmd == Frame.DEVICE_INFO) {
            5
        } else if (cmd == Frame.START_RECORD) {
            6
        } else if (cmd == Frame.STOP_RECORD) {
            7
        } else if (cmd == Frame.PAUSE_RECORD) {
            8
        } else if (cmd == Frame.RESUME_RECORD) {
            9
        } else if (cmd == Frame.NOISE_SETTING) {
            23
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

            8 -> {
                Frame.PAUSE_RECORD
            }
            9 -> {
                Frame.RESUME_RECORD
            }
            // Incoming 119 also reads as STOP_RECORD, but cmdStringToCmd packs STOP_RECORD as 7.
            7, 119 -> {
                Frame.STOP_RECORD
            }
            23 -> {
                Frame.NOISE_SETTING
            }
            else -> ""
        }
    }

    override fun pack(cmd: String, data: ByteArray): ByteArray {
        var headData = byteArrayOf(
            (BY_HEAD_APP and 0xff).toByte(),
            (BY_HEAD_APP shr 8 and 0xff).toByte(),
            VER.toByte(),
            cmdStringToCmd(cmd).toByte(),
            data.size.toByte()
        )
        headData += data
        return Crc16.append(headData)
    }

    override fun getSnData(data: ByteArray?): String {
        return extractAndConvertToUnicode(data)
    }

    override fun parse(input: ByteArray, characteristicId: String): Frame? {
        // Real-time channel bytes are not decoded as command frames, and null tells the caller no
        // frame was produced.
        if (characteristicId.uppercase(Locale.getDefault()).contains(realCharacteristicId)) {
            return null
        }

        BleUtils.bytesToHex(input)
        //多副本传输返回
        if (characteristicId.uppercase(Locale.getDefault()).contains(otaTxCharacteristicId)) {
            handleOtaCmd(input)
            // Upgrade replies bypass frame decoding, and the empty Frame marks the bytes as
            // handled.
            return Frame()
        }

        // From here decoding follows pack's layout: two header bytes low first, version, code, one
        // length byte, data, then a checksum over all earlier bytes. With data_len 2 the input
        // needs 9 bytes.
        if (input.size < 7) {
            return null
        }
        val header = input[0].toInt() and 0xFF or (input[1].toInt() and 0xFF shl 8)
        val ver = input[2].toInt() and 0xFF
        val cmd = input[3].toInt() and 0xFF
        val data_len = input[4].toInt() and 0xFF
        if (5 + data_len + 2 > input.size) {
            return null
        }
        val data = input.copyOfRange(5, 5 + data_len)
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
        return listOf(realTimeService, appCommandService, readTimeService)
    }

    override fun realAudioFormat(): String {
        return "mp3"
    }

    /**
     *开启读通道
     */
    override fun updateOta(file: File) {
        // If no transfer channel was discovered, nothing is requested and the file is not stored.
        if (otaTxService != null) {
            callback.openNotification(otaTxService!!)
            mFile = file
        }
    }



    /**
     * Does nothing without a stored file. Files over 10 MB are skipped, and an IOException while
     * reading is logged rather than thrown.
     */
    fun prepare() {
        mFile?.let {
            val typeList = ArrayList<ByteArray>()
            val versionIdentifier: String
            val otaFile = it
            try {
                // 检查文件大小
                if (otaFile.length() > 10 * 1024 * 1024) {
                    // 文件超过 10MB 时不处理
                } else {
                    var fileBytes = otaFile.readBytes()
                    //获取文件版本号
                    versionIdentifier = if (fileBytes.size >= 16) {
                        String(fileBytes.sliceArray(0..3)).let {
                            if (it.startsWith("AOTA")) {
                                fileBytes.sliceArray(64..95)
                            } else fileBytes.sliceArray(12..15)
                        }
                            .let { versionBytes ->
                                String(versionBytes)
                            }
                    } else {
                        // 版本号无法读取
                        ""
                    }
                    // Five sub-TLVs follow: version, two zero bytes of block size, sixteen zero
                    // bytes of offset, file type 0 and receiving flag 1. With a 4-byte version
                    // they total 7+5+19+4+4 = 39 bytes, so the written command is 2+3+39 = 44
                    // bytes.
                    typeList.add(assembleTLV(0x01, versionIdentifier.length, versionIdentifier.toByteArray()))
                    //从机块大小，
                    typeList.add(assembleTLV(0x02, 2, byteArrayOf(0x0, 0x0)))
                    //从机当前偏移地址
                    typeList.add(assembleTLV(0x03, 16, ByteArray(16)))
                    //从机升级文件类型，0表示非GAIA文件类型，2表示GAIA文件类型
                    typeList.add(assembleTLV(0x04, 1, byteArrayOf(0x0)))
                    // 0x1:从机正在接收升级文件
                    typeList.add(assembleTLV(0x09, 1, byteArrayOf(0x01)))
                    val payloadCommand = assembleCommand(
                        0x09,  // 流水号
                        0x01,  // 命令ID
                        typeList,  // 子TLV数据
                    )
                    XLog.d("写入查询状态数据:${hexBuffer2String(payloadCommand)}", LogTag.OTHER)
                    callback.writeData(otaRtService,payloadCommand)
                }
            } catch (e: IOException) {
                XLog.e("OTA 文件读取失败", e)
            }
        }

    }

    /**
     * Builds serial number, command id, an outer TLV header of type 0x80 whose length is the
     * summed sub-TLV size, then the sub-TLVs back to back. With null or empty subTLVs the result
     * is five bytes, for example 09 02 80 00 00.
     */
    private fun assembleCommand(
        serialNo: Int, // 流水号
        commandID: Int, // 命令ID
        subTLVs: ArrayList<ByteArray>?, // 子TLV数组
    ): ByteArray {
        var totalLength = 0
        // 设置第一层TLV的L值
        if (subTLVs != null && subTLVs.isNotEmpty()) {
            for (subTLV in subTLVs) {
                totalLength += subTLV.size
            }
        }

        // 创建TLV头部
        val tlvHeader: ByteArray = assembleTLV(0x80, totalLength, null)

        // 构造完整的payload数组
        val payload = ByteArray(2 + tlvHeader.size + totalLength)
        // 第一个字节为流水号
        payload[0] = serialNo.toByte()

        // 第二个字节为命令ID
        payload[1] = commandID.toByte()


        // 将TLV头部加入payload
        System.arraycopy(tlvHeader, 0, payload, 2, tlvHeader.size)
        // 拷贝子数据
        var offset = 2 + tlvHeader.size
        if (subTLVs != null && subTLVs.size > 0) {
            for (subTLV in subTLVs) {
                System.arraycopy(subTLV, 0, payload, offset, subTLV.size)
                offset += subTLV.size
            }
        }

        return payload
    }

    /**
     * 组装TLV数据
     */
    private fun assembleTLV(type: Int, length: Int, value: ByteArray?): ByteArray {
        // Builds type, then the length low byte first, then the value if any. The length is
        // written as passed rather than taken from value, which lets assembleCommand write a
        // header with no value.
        val data = if (value == null) ByteArray(1 + 2) else ByteArray(1 + 2 + value.size)
        data[0] = type.toByte()

        // 设置L值
        data[1] = length.toByte()
        data[2] = (length shr 8).toByte()

        // 设置V值
        if (value != null && value.size > 0) {
            System.arraycopy(value, 0, data, 3, value.size)
        }
        return data
    }



    // 提取序列号并转换为字符串
    private fun extractAndConvertToUnicode(data: ByteArray?): String {
        try {
            // 检查输入数组是否有效
            if (data == null || data.isEmpty()) {
                return ""
            }

            // 序列号位于第14到23字节
            val snData = data.copyOfRange(13, 23)


            // 将字节数组转换为字符串
            return String(snData, Charset.forName("UTF-8"))
        } catch (e: Exception) {
            XLog.e("序列号转换失败", e)
            return ""
        }
    }

    /**
     * 解析OTA升级数据
     */
    private fun handleOtaCmd(input: ByteArray) {
        if (input.size < 2) {
            return
        }
        val cmd = input[1]
        // Skips serial number, command id and the three-byte outer TLV header, matching
        // assembleCommand's layout. For inputs of five bytes or fewer the slice is empty, so the
        // size checks below return.
        val payloadData = input.sliceArray(5..input.size - 1)
        if (cmd == 1.toByte()) {
            if (payloadData.size < 7) {
                return
            }
            // Payload bytes 3 to 6 form a little-endian 32-bit code. Only 0x0186a0 triggers
            // command 0x02 with no TLVs, and other codes are just logged.
            val errCode =
                (payloadData[3].toInt() and 0xFF or ((payloadData[4].toInt() and 0xFF) shl 8) or ((payloadData[5].toInt() and 0xFF) shl 16) or ((payloadData[6].toInt() and 0xFF) shl 24)).also {
                    XLog.d("errCode:${it}", LogTag.OTHER)
                    if (it == 0x0186a0) {
                        //请求连接成功，查询升级状态
                        val payloadCommand = assembleCommand(0x09, 0x02, null, )
                        callback.writeData(otaRtService,payloadCommand)
                    }
                }
        } else if (cmd == 2.toByte()) {
            if (payloadData.size < 5) {
                return
            }
            // The wait time is only logged, and the next status query is written at once.
            val waitTime =
                payloadData[3].toInt() and 0xFF or ((payloadData[4].toInt() and 0xFF) shl 8)
            XLog.d("waitTime:${waitTime}", LogTag.OTHER)
            //查询状态
            val typeList = ArrayList<ByteArray>()
            typeList.add(assembleTLV(0x01, 1, byteArrayOf(0x01)))
            // The single TLV 01 01 00 01 gives the 9-byte command 09 09 80 04 00 01 01 00 01.
            val payloadCommand = assembleCommand(
                0x09,  // 流水号
                0x09,  // 命令ID
                typeList,  // 子TLV数据
            )
            callback.writeData(otaRtService,payloadCommand)

        }
    }

    /**
     * Each byte becomes two lowercase hex digits after a space, so 0x09 and 0xA0 give " 09 a0".
     * Used only in log text.
     */
    private fun hexBuffer2String(buffer: ByteArray): String {
        var ret = ""
        for (b in buffer) {
            var hex = Integer.toHexString(b.toInt() and 0xFF)
            if (hex.length == 1) {
                hex = '0' + hex
            }
            ret += " $hex"
        }
        return ret
    }


}
