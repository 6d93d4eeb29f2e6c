/*
 * Implements one binary BLE framing protocol: it accepts devices by name, finds the write and
 * notify characteristics, packs commands into frames and parses notifications back into Frame
 * objects. Writes and notification setup go through the constructor's callback, so updateService
 * must find the write characteristic before any automatic request can be sent. parse checks the
 * magic bytes and an XOR checksum. It then returns the frame at once or, for multi-frame data,
 * collects payloads in three maps keyed by data type and command until the announced total
 * arrives. Only one batch is buffered at a time, and batches idle for over ten seconds are
 * dropped.
 */
package com.plugin.veltevex.bluetoothlib.factory

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

import androidx.annotation.RequiresPermission

import com.plugin.veltevex.bluetoothlib.bean.Frame
import app.ble.BleUtils
import com.tortalix.libbase.base.log.XLog


import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * LQ协议
 */
class LQFactory(val callback: IFactory.Callback) : IFactory {
    /**
     * Notify characteristic set by updateService; it stays null until a matching service is seen,
     * and later calls never clear it.
     */
    private var readCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Commands are written to this characteristic; while it is null, autoSendGetRecordState sends
     * nothing.
     */
    private var writeCharacteristic: BluetoothGattCharacteristic? = null

    // 分包缓存：key为“type:cmd”，value为分片列表
    private val fragmentBuffer = ConcurrentHashMap<String, MutableList<ByteArray>>()
    /**
     * Expected fragment count for each batch key; removed together with the matching buffer and
     * timestamp entries.
     */
    private val fragmentTotalMap = ConcurrentHashMap<String, Int>()

    // 分包超时时间（毫秒）
    private val FRAGMENT_TIMEOUT_MS = 10000L
    // 分包时间戳缓存
    private val fragmentTimestampMap = ConcurrentHashMap<String, Long>()

    /**
     * 自动发送GET_RECORD_STATE指令
     * 由系统内部逻辑自动调用，不由业务层发起
     */
    private fun autoSendGetRecordState() {
        // With no known write characteristic there is nowhere to send the request, so it is
        // skipped. This happens if a device-info reply is parsed before updateService has found
        // the write characteristic.
        if (writeCharacteristic == null) {
            return
        }
        val getRecordStateCmd = Frame.GET_RECORD_STATE
        // An empty payload gives the minimal 18-byte frame.
        val requestData: ByteArray? = pack(getRecordStateCmd, byteArrayOf())
        callback.writeData(writeCharacteristic, requestData)
    }

    /**
     * Matches on the device name only, case-sensitively; the scan record is ignored and a device
     * with no name is rejected.
     */
    @RequiresPermission
    override fun filterSuitDevice(scanRecord: ByteArray?, bluetoothDevice: BluetoothDevice?): Boolean {
        return bluetoothDevice != null && bluetoothDevice.name != null && bluetoothDevice.name.contains("LONGQING")
    }

    /**
     * Requested MTU in place of the interface default of 0.
     */
    override fun getPreferredMtu(): Int {
        return 247
    }

    /**
     * 打包指令数据
     * 协议规范：MAGIC(2) + VERSION(1) + COMMAND(1) + DATA_TYPE(1) + RESPONSE_FLAG(1) +
     * FRAME_SERIAL_NUM(3) + TOTAL_FRAME_NUM(3) + LENGTH(1) + 填充(4) + DATA(n) + CHECKSUM(1)
     *
     * @param cmd  指令字符串
     * @param data 数据载荷（可选）
     * @return 打包后的字节数组
     */
    override fun pack(cmd: String, data: ByteArray): ByteArray {
        // Every frame is sent as frame 1 of 1, with data type and response flag both 1; only the
        // command byte and payload vary.
        val MAGIC1: Byte = 0xAA.toByte()
        val MAGIC2: Byte = 0xBB.toByte()
        val VERSION: Byte = 0x01
        // Unknown command names map to 0, which is written as the command byte without any error.
        val COMMAND: Byte = cmdStringToCmd(cmd).toByte() // 如：START_RECORD
        val DATA_TYPE: Byte = 0x01
        val RESPONSE_FLAG: Byte = 0x01
        val FRAME_SERIAL_NUM = intArrayOf(0x0, 0x0, 0x1)
        val TOTAL_FRAME_NUM = intArrayOf(0x0, 0x0, 0x1)

        val dataLen = data.size
        // LENGTH counts every byte after the two magic bytes, checksum included, so the whole
        // frame is LENGTH + 2 bytes. It is stored in one byte, so payloads above 239 bytes wrap it
        // modulo 256.
        val length: Int = dataLen + 16

        // 计算总包长度：所有字段+数据+校验和
        val packet = ByteArray(2 + 1 + 1 + 1 + 1 + 3 + 3 + 1 + 4 + dataLen + 1)
        // The header is 17 bytes, so the payload starts at index 17 and the checksum lands at 17 +
        // dataLen, the last index.
        var pos = 0

        // 魔数
        packet[pos++] = MAGIC1
        packet[pos++] = MAGIC2

        // 版本号
        packet[pos++] = VERSION

        // 命令号
        packet[pos++] = COMMAND

        // 数据类型 DATA_TYPE
        packet[pos++] = DATA_TYPE

        // 响应标识 RESPONSE_FLAG
        packet[pos++] = RESPONSE_FLAG

        // 帧序号 3字节
        packet[pos++] = FRAME_SERIAL_NUM[0].toByte()
        packet[pos++] = FRAME_SERIAL_NUM[1].toByte()
        packet[pos++] = FRAME_SERIAL_NUM[2].toByte()

        // 总帧数 3字节
        packet[pos++] = TOTAL_FRAME_NUM[0].toByte()
        packet[pos++] = TOTAL_FRAME_NUM[1].toByte()
        packet[pos++] = TOTAL_FRAME_NUM[2].toByte()

        // 数据长度 1字节
        packet[pos++] = length.toByte()

        // 填充 4字节
        packet[pos++] = 0
        packet[pos++] = 0
        packet[pos++] = 0
        packet[pos++] = 0

        // 数据载荷
        if (dataLen > 0) {
            System.arraycopy(data, 0, packet, pos, dataLen)
            pos += dataLen
        }

        // 校验和（只校验包头+数据，不包含校验和本身）
        packet[pos] = calcChecksum(packet, pos)

        BleUtils.bytesToHex(packet)

        // For START_RECORD with no data the result is AA BB 01 01 01 01 00 00 01 00 00 01 10 00 00
        // 00 00 01, where the last byte is the XOR of the 17 bytes before it.
        return packet
    }

    /**
     * 计算校验和（只校验包头+数据，不包含校验和本身）
     *
     * @param data 字节数组
     * @param len  校验长度
     * @return 校验和
     */
    private fun calcChecksum(data: ByteArray, len: Int): Byte {
        // XOR of the unsigned bytes in [0, len); a len of 0 yields 0. For example, AA xor BB gives
        // 0x11. parse recomputes it over the same span to validate incoming frames.
        var sum = 0
        for (i in 0..<len) {
            sum = sum xor (data[i].toInt() and 0xFF)
        }
        return sum.toByte()
    }

    /**
     * 解析返回数据
     * 协议规范：MAGIC(2) + VERSION(1) + COMMAND(1) + DATA_TYPE(1) + RESPONSE_FLAG(1) +
     * FRAME_SERIAL_NUM(3) + TOTAL_FRAME_NUM(3) + LENGTH(1) + 填充(4) + DATA(n) + CHECKSUM(1)
     *
     * @param input            返回数据字节数组
     * @param characteristicId 特征UUID
     * @return 解析后的 Frame 对象
     */
    override fun parse(input: ByteArray, characteristicId: String): Frame? {
        // Empty input is rejected before any other check, and it leaves the fragment maps
        // untouched.
        if (input.size == 0) {
            return null
        }
        BleUtils.bytesToHex(input)
        // 18 bytes is the smallest valid frame: the 17-byte header plus the checksum, with no
        // payload.
        if (input.size < 2 + 16) { // 至少要有包头
            return null
        }
        var pos1 = 0
        val MAGIC1 = input[pos1++].toInt() and 0xFF
        val MAGIC2 = input[pos1++].toInt() and 0xFF
        // A frame that does not start with AA BB is dropped before the fragment maps are touched.
        if (MAGIC1 != 0xAA || MAGIC2 != 0xBB) {
            val parsedMagic1 = input[0].toUByte()
            val parsedMagic2 = input[1].toUByte()
            return null
        }

        val VERSION = input[pos1++].toInt() and 0xFF
        val COMMAND = input[pos1++].toInt() and 0xFF
        val DATA_TYPE = input[pos1++].toInt() and 0xFF
        val RESPONSE_FLAG = input[pos1++].toInt() and 0xFF

        // Serial and total counts are 24-bit big-endian fields at offsets 6 and 9. Only the total
        // is used below, so fragments are joined in the order they arrive.
        val FRAME_SERIAL_NUM = bytesToInt24(input, 6)
        val TOTAL_FRAME_NUM = bytesToInt24(input, 9)

        // 数据长度 1字节
        val LENGTH = input[12].toInt() and 0xFF

        val commandStringHex = Integer.toHexString(COMMAND)
        val commandString = cmdToCmdString(COMMAND)
        val dataTypeHex = Integer.toHexString(DATA_TYPE)
        val responseFlagHex = Integer.toHexString(RESPONSE_FLAG)
        // A LENGTH below 16 is malformed. The input must hold at least LENGTH + 2 bytes, and any
        // bytes after that are ignored. For example, a LENGTH of 0x14 means 4 payload bytes and a
        // 22-byte frame.
        val DATA_LENGTH = LENGTH - 16
        if (DATA_LENGTH < 0 || input.size < LENGTH + 2) {
            return null
        }

        // The payload spans indexes 17 to LENGTH, because copyOfRange excludes its end at LENGTH +
        // 1. That leaves the checksum alone at LENGTH + 1.
        val payload = if (DATA_LENGTH > 0) input.copyOfRange(17, LENGTH + 2 - 1) else byteArrayOf()
        val checksumIndex = LENGTH + 1

        // The checksum covers everything before its own index, matching pack; a mismatch drops the
        // frame.
        val csum = calcChecksum(input, checksumIndex)
        val recvCsum = input[checksumIndex].toInt() and 0xFF
        if (csum != recvCsum.toByte()) {
            Integer.toHexString(csum.toInt() and 0xFF)
            Integer.toHexString(recvCsum)
            return null
        } else {
            BleUtils.bytesToHex(payload)
        }

        val currentTime = System.currentTimeMillis()

        // 清理超时的分包（非阻塞，仅在有新数据时清理）
        val expiredKeys = fragmentTimestampMap.keys.toList()
        for (expiredKey in expiredKeys) {
            val timestamp = fragmentTimestampMap.get(expiredKey)
            if (timestamp != null) {
                if (currentTime - timestamp > FRAGMENT_TIMEOUT_MS) {
                    fragmentBuffer.get(expiredKey)?.size
                    fragmentTotalMap.get(expiredKey).toString()
                    fragmentBuffer.remove(expiredKey)
                    fragmentTotalMap.remove(expiredKey)
                    fragmentTimestampMap.remove(expiredKey)
                }
            }
        }

        // Data types 4 and 5 skip reassembly and the device-info follow-up. Each frame is returned
        // with its own payload, even when its total frame count is above 1.
        if (DATA_TYPE == 4) {
            payload.size
            return Frame(
                0xAABB,
                VERSION,
                COMMAND,
                DATA_LENGTH,
                payload,
                this.cmdToCmdString(COMMAND),
                true
            )
        } else if (DATA_TYPE == 5) {
            try {
                val resultStr = String(payload, Charsets.UTF_8)
                // 如需后续处理可在此使用 resultStr
            } catch (e: Exception) {
            }
            // 直接返回
            return Frame(
                0xAABB,
                VERSION,
                COMMAND,
                DATA_LENGTH,
                payload,
                this.cmdToCmdString(COMMAND),
                true
            )
        } else {
            // The batch key joins data type and command, for example "1:5" for a device-info reply
            // of type 1. Fragments sharing a key are collected as one batch.
            val fragmentKey = "$DATA_TYPE:$COMMAND"

            // 如果是单包数据，直接返回，不进入分包缓存逻辑
            if (TOTAL_FRAME_NUM <= 1) {
                try {
                    val resultStr = String(payload, Charsets.UTF_8)
                    // 如需后续处理可在此使用 resultStr
                } catch (e: Exception) {
                }
                Integer.toHexString(COMMAND)
                val frame = Frame(
                    0xAABB,
                    VERSION,
                    COMMAND,
                    DATA_LENGTH,
                    payload,
                    this.cmdToCmdString(COMMAND),
                    true
                )

                // 单包获取设备信息(0x05)成功后，自动发送GET_RECORD_STATE指令
                if (COMMAND == 0x05) {
                    // The request is written through the callback before this frame is returned,
                    // so it is sent from within parse.
                    autoSendGetRecordState()
                }

                return frame
            }

            // 检查当前包的超时状态
            val timestamp = fragmentTimestampMap[fragmentKey]
            // Repeats the expiry test for this key with a fresh clock reading. An expired batch is
            // discarded, and this fragment starts a new one.
            if ((timestamp != null) && (System.currentTimeMillis() - timestamp > FRAGMENT_TIMEOUT_MS)) {
                fragmentBuffer[fragmentKey]?.size
                fragmentTotalMap[fragmentKey].toString()
                fragmentBuffer.remove(fragmentKey)
                fragmentTotalMap.remove(fragmentKey)
                fragmentTimestampMap.remove(fragmentKey)
            }

            // 只保留当前批次（type:cmd）的包，其他批次全部清理
            val allKeys = fragmentBuffer.keys
            val keysToRemove = ArrayList<String>()
            for (key in allKeys) {
                if (key != fragmentKey) {
                    keysToRemove.add(key)
                }
            }
            for (key in keysToRemove) {
                fragmentBuffer.get(key)?.size
                fragmentBuffer.remove(key)
                fragmentTotalMap.remove(key)
                fragmentTimestampMap.remove(key)
            }

            // 分包缓存（线程安全）
            var buffer = fragmentBuffer.get(fragmentKey)
            if (buffer == null) {
                buffer = java.util.ArrayList<ByteArray>()
                val prev = fragmentBuffer.putIfAbsent(fragmentKey, buffer)
                if (prev != null) buffer = prev
            }
            // The total and timestamp are refreshed on every fragment, so the timeout measures
            // idle time since the last fragment, not since the first.
            fragmentTotalMap.put(fragmentKey, TOTAL_FRAME_NUM)
            fragmentTimestampMap.put(fragmentKey, System.currentTimeMillis())
            buffer!!.add(payload)

            // Completion is only a count check. With a total of 3, the third payload added
            // completes the batch whatever serial numbers arrived, and a repeated fragment also
            // counts.
            if ((buffer.size) >= TOTAL_FRAME_NUM) {
                // 收齐所有包，合并
                fragmentBuffer.remove(fragmentKey)
                fragmentTotalMap.remove(fragmentKey)
                fragmentTimestampMap.remove(fragmentKey)
                // Payloads are joined in list order. The resulting Frame reports the combined size
                // rather than the size derived from any single LENGTH.
                val full = combineFragments(buffer)
                try {
                    val resultStr = String(full, Charsets.UTF_8)
                    // 如需后续处理可在此使用 resultStr
                } catch (e: Exception) {
                }
                full.size
                val responseFrame = Frame(
                    0xAABB, VERSION, COMMAND, full.size, full,
                    this.cmdToCmdString(COMMAND), true
                )

                // 设备信息命令(COMMAND == 0x05)分包成功后，自动发送GET_RECORD_STATE指令
                if (COMMAND == 0x05) {
                    autoSendGetRecordState()
                }

                return responseFrame
            } else {
                if ((buffer.size) % 20 == 0 || (buffer.size) == 1 || buffer.size == TOTAL_FRAME_NUM - 1) {
                    buffer.size
                    Integer.toHexString(COMMAND)
                }
                // 还未收齐，不返回数据
                return null
            }
        }
    }

    /**
     * Maps command bytes to names, and unlisted bytes give an empty string. 0x03 maps back to
     * PAUSE_RECORD, although cmdStringToCmd also encodes RESUME_RECORD as 0x03.
     */
    override fun cmdToCmdString(cmd: Int): String {
        when (cmd) {
            0x01 -> return Frame.START_RECORD
            0x02 -> return Frame.STOP_RECORD
            0x03 -> return Frame.PAUSE_RECORD
            0x04 -> return Frame.GET_RECORD_STATE
            0x05 -> return Frame.DEVICE_INFO
            0x1B -> return Frame.NOISE_SETTING
            0x1C -> return "REAL_RECORD"
            0x1D -> return "REAL_RECORD_DATA"
            0x1F -> return "MSG_NOTIFY"
        }
        return ""
    }

    /**
     * Inverse mapping used by pack; unknown names return 0 rather than failing.
     */
    fun cmdStringToCmd(cmd: String): Int {
        if (cmd == Frame.START_RECORD) {
            return 0x01
        } else if (cmd == Frame.STOP_RECORD) {
            return 0x02
        } else if (cmd == Frame.PAUSE_RECORD || cmd == Frame.RESUME_RECORD) {
            return 0x03
        } else if (cmd == Frame.GET_RECORD_STATE) {
            return 0x04
        } else if (cmd == Frame.DEVICE_INFO) {
            return 0x05
        } else if (cmd == Frame.NOISE_SETTING) {
            return 0x1B
        } else if (cmd == "REAL_RECORD") {
            return 0x1C
        } else if (cmd == "REAL_RECORD_DATA") {
            return 0x1D
        } else if (cmd == "MSG_NOTIFY") {
            return 0x1F
        } else return 0
    }

    /**
     * Reads three bytes as one unsigned big-endian value: 00 00 03 gives 3, and 01 02 03 gives
     * 66051. The 18-byte minimum in parse keeps offsets 6 and 9 in range.
     */
    private fun bytesToInt24(data: ByteArray, offset: Int): Int {
        return ((data[offset].toInt() and 0xFF) shl 16) or
                ((data[offset + 1].toInt() and 0xFF) shl 8) or
                ((data[offset + 2].toInt() and 0xFF))
    }

    /**
     * Works in two passes: it sums the sizes to allocate once, then copies each fragment right
     * after the previous one. An empty list yields an empty array.
     */
    private fun combineFragments(frames: List<ByteArray>): ByteArray {
        var totalLen = 0
        for (frame in frames) {
            totalLen += frame.size
        }
        val result = ByteArray(totalLen)
        var index = 0
        for (i in frames.indices) {
            val frame = frames[i]
            System.arraycopy(frame, 0, result, index, frame.size)
            index += frame.size
        }
        return result
    }

    override fun realAudioFormat(): String {
        return "mp3"
    }

    override fun updateOta(file: File) {
    }

    /**
     * Treats the whole array as UTF-8 text. Null or empty input gives an empty string, and so does
     * any exception during decoding, which is logged.
     */
    override fun getSnData(data: ByteArray?): String {
        // 处理空数据
        if (data == null || data.size == 0) {
            return ""
        }
        try {
            // 转字符串并输出
            return String(data, Charsets.UTF_8)
        } catch (e: Exception) {
            XLog.e("LQ 序列号转换失败", e)
            return ""
        }
    }

    /**
     * Services are selected when their UUID string contains the prefix, ignoring case.
     * Characteristics are then matched by substring on the uppercased first UUID segment. Both
     * fields keep their earlier values when no match is found.
     */
    override fun updateService(services: List<BluetoothGattService>) {
        for (service: BluetoothGattService in services) {
            // 过滤不关注的Characteristic的服务
            val serverUUID: String = service.getUuid().toString()
            if (serverUUID.contains("6E400001", ignoreCase = true)) {
                for (characteristic in service.getCharacteristics()) {
                    val characteristicUUID: String = characteristic
                        .getUuid()
                        .toString()
                        .split("-".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()[0]
                    val serverCharacter =
                        characteristicUUID.uppercase(Locale.getDefault())

                    if (serverCharacter.contains("6E400002")) {
                        // 写
                        writeCharacteristic = characteristic
                    } else if (serverCharacter.contains("6E400003")) {
                        // 读
                        readCharacteristic = characteristic
                    }
                }
            }
        }
        // Notifications are requested through the callback only when a read characteristic is
        // known.
        if (readCharacteristic != null) {
            callback.openNotification(readCharacteristic)
        }
    }

    /**
     * Always a one-element list, whose element is null until updateService finds the read
     * characteristic.
     */
    override fun getReadCharacteristicS(): List<BluetoothGattCharacteristic?> = listOf(readCharacteristic)

    /**
     * Returns the characteristic that commands are written to, or null before updateService has
     * found it.
     */
    override fun getCommandService(): BluetoothGattCharacteristic? = writeCharacteristic

    override fun characteristicNotify(characteristic: BluetoothGattCharacteristic) {
        characteristic.getUuid().toString()
    }

    companion object
}
