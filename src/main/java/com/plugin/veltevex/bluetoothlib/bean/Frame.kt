/*
 * Turns a received frame's payload into a DeviceInfo, choosing the decoding by the vendor class
 * held in FACTORY and then by the frame's command code. XDL and LQ payloads are read as JSON text.
 * EM payloads are read either as little-endian binary fields or as a merged JSON frame. Any other
 * vendor is read at fixed byte offsets. The JSON paths catch parse errors and return the text in
 * rawResponse, and equality and hashing look only at the header fields and the payload bytes.
 */
package com.plugin.veltevex.bluetoothlib.bean

import com.plugin.veltevex.bluetoothlib.factory.EMFactory
import com.plugin.veltevex.bluetoothlib.factory.IFactory
import com.plugin.veltevex.bluetoothlib.factory.LQFactory
import com.plugin.veltevex.bluetoothlib.factory.XDLFactory
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import org.json.JSONObject
import app.ble.BleUtils
import java.util.Locale

/**
 * A default of -1 on head, ver, cmdOrZero and len marks a field the caller left unset; dataFormat
 * reads only FACTORY, cmdOrZero and data, so the other constructor values matter just for equality
 * and logging.
 */
class Frame(
    private val head: Int = -1,
    private val ver: Int = -1,
    private val cmdOrZero: Int = -1,
    val len: Int = -1,
    var data: ByteArray = byteArrayOf(),
    val cmd: String = "",
    var isLast: Boolean = true,
    val frameType: Int = 0
) {
    /**
     * Command names held as plain strings whose values equal their own identifiers, so they
     * compare by content with the cmd field.
     */
    companion object {
        /** 终端提示信息：设备信息 */
        val DEVICE_INFO = "DEVICE_INFO"
        /** 开始录音 */
        val START_RECORD = "START_RECORD"
        /** 结束录音 */
        val STOP_RECORD = "STOP_RECORD"
        /** 录音中暂停 */
        val PAUSE_RECORD = "PAUSE_RECORD"
        /** 录音中恢复 */
        val RESUME_RECORD = "RESUME_RECORD"
        /** 录音降噪设置 */
        val NOISE_SETTING = "NOISE_SETTING"
        /** 查询录音和降噪状态 */
        val GET_RECORD_STATE = "GET_RECORD_STATE"
    }
    /**
     * Decodes data into a DeviceInfo according to the active vendor and cmdOrZero. Payloads that
     * cannot be decoded come back as raw text in rawResponse.
     */
    fun dataFormat(): DeviceInfo {
        // ============================================================
        // XDL 厂商：JSON 格式的设备状态
        // ============================================================
        if (FACTORY == XDLFactory::class.java) {
            // Decoding bytes through a Charset replaces malformed sequences instead of throwing,
            // so only the JSON step below can fail.
            val jsonStr = String(data, Charsets.UTF_8)
            XLog.d("XDL 数据解析: $jsonStr", LogTag.OTHER)
            return try {
                val json = JSONObject(jsonStr)
                // storage / available_storage（字节数），转换为 GB
                val storageBytes = json.getLong("storage")
                val availableBytes = json.getLong("available_storage")
                DeviceInfo(
                    storageGB = storageBytes.toDouble() / (1024 * 1024 * 1024),
                    availableGB = availableBytes.toDouble() / (1024 * 1024 * 1024),
                    batteryPercent = json.getInt("battery"),
                    batteryState = json.getInt("charging").toString(),
                    recordState = when (json.getInt("recording")) {
                        // Only 1 and 2 are named here, so 0 and any unexpected code both read as
                        // not recording.
                        1 -> "录音中"
                        2 -> "暂停中"
                        else -> "未录音"
                    },
                    firmwareVersion = json.getString("firm_ver"),
                    usbSupport = json.getInt("usb_mode") == 1,
                    workMode = json.getInt("rtmode")
                )
            } catch (e: Exception) {
                XLog.d("XDL 数据解析异常: ${e.message}", LogTag.OTHER)
                // Unparsable data is kept as raw text in rawResponse, so callers can still show or
                // log it.
                DeviceInfo(rawResponse = jsonStr)
            }
        }
        // The LQ vendor sends JSON text as well, but how it is read depends on whether cmdOrZero
        // is the recording-state query.
        if (FACTORY == LQFactory::class.java) {
            val jsonStr = String(data, Charsets.UTF_8)
            XLog.d("LQ 数据解析 [cmd=0x${cmdOrZero.toString(16)}]: $jsonStr", LogTag.OTHER)
            // cmd=0x04 录音状态查询 → 解析 status 字段
            if (cmdOrZero == 0x04) {
                // Accepts either a JSON object carrying status or a bare number such as "1"; a
                // bare number makes the JSONObject constructor throw, so the catch parses the
                // trimmed text, and anything unparsable becomes -1, shown as unknown.
                val statusCode = try {
                    val json = JSONObject(jsonStr)
                    if (json.has("status")) json.optInt("status") else jsonStr.trim().toIntOrNull() ?: -1
                } catch (e: Exception) {
                    jsonStr.trim().toIntOrNull() ?: -1
                }
                val noteState = when (statusCode) {
                    0 -> "未录音"
                    1 -> "录音中"
                    2 -> "暂停中"
                    else -> "未知"
                }
                XLog.d("LQ 录音状态: code=$statusCode -> $noteState", LogTag.OTHER)
                return DeviceInfo(recordState = noteState)
            }
            // 其他 cmd：设备综合信息 JSON
            return try {
                val json = JSONObject(jsonStr)
                // 容量：total 总量, used 已用，除以 1024 并保留一位小数
                val total = json.optLong("total", 0L)
                val used = json.optLong("used", 0L)
                val totalMemory = String.format(Locale.US, "%.1f", total / 1024.0).toDouble()
                // Free space is total minus used, rounded the same way as the total.
                val surplusMemory = String.format(Locale.US, "%.1f", (total - used) / 1024.0).toDouble()
                // 充电/电池：bfn=1充电中, bl=电量%
                val power = json.optInt("bl", 0)
                val chargingRaw = json.optInt("bfn", 0)
                val charging = when (chargingRaw) {
                    1 -> "充电中"
                    0 -> "未充电"
                    else -> "未知"
                }
                // 版本信息
                val firmwareVersion = json.optString("fv", "")
                val hardwareVersion = json.optString("hv", "")
                // 状态
                val udiskState = json.optInt("us", 0) == 1
                val noise = json.optInt("nr", 0) == 1
                val powerSaving = json.optInt("por", 0) == 1
                val autoSpeech = json.optInt("at", 0) == 1
                val dualChannel = json.optInt("dc", 0) == 1
                val mixed = json.optInt("seg", 0) == 1
                val internalSpeaker = json.optInt("is", 0) == 1
                // 其他信息
                val volume = json.optInt("mlv", 0)
                val deviceName = json.optString("name", "")
                val serialNumber = json.optString("sn", "")
                val macAddress = json.optString("mac", "")
                // totalMB and usedMB keep the unrounded counts next to the rounded values.
                DeviceInfo(
                    storageGB = totalMemory,
                    availableGB = surplusMemory,
                    batteryPercent = power,
                    batteryState = charging,
                    firmwareVersion = firmwareVersion,
                    hardwareVersion = hardwareVersion,
                    usbSupport = udiskState,
                    noiseReduction = noise,
                    powerOnRecord = powerSaving,
                    voiceControlRec = autoSpeech,
                    dualChannel = dualChannel,
                    segmentRecord = mixed,
                    idleShutdown = internalSpeaker,
                    micLevel = volume,
                    deviceName = deviceName,
                    serialNumber = serialNumber,
                    macAddress = macAddress,
                    totalMB = total,
                    usedMB = used
                )
            } catch (e: Exception) {
                XLog.d("LQ 数据解析异常: ${e.message}", LogTag.OTHER)
                DeviceInfo(rawResponse = jsonStr)
            }
        }
        // ============================================================
        // EM 厂商：按 cmdOrZero 区分数据
        // ============================================================
        if (FACTORY == EMFactory::class.java) {
            val dataStr = try { String(data, Charsets.UTF_8) } catch (e: Exception) { "" }
            XLog.d("EM 数据解析 [cmdOrZero=0x${cmdOrZero.toString(16)}]: $dataStr", LogTag.OTHER)
            // The EM vendor answers each query with its own layout, so cmdOrZero alone picks the
            // decoder, and unknown codes keep the text in rawResponse.
            return when (cmdOrZero) {
                // 0x02 设备存储信息查询：content(8字节) = remainKB(4B LE) + totalKB(4B LE)，单位 KB → GB
                0x02 -> {
                    // Fewer than eight bytes cannot hold both counters, so the reply is returned
                    // as text instead of being indexed past its end.
                    if (data.size < 8) return DeviceInfo(rawResponse = dataStr)
                    // Remaining space comes first and total second; for example, total bytes 00 00
                    // E0 01 give 0x01E00000 = 31457280 KB, and dividing by 1048576 KB per GB gives
                    // 30.0.
                    val remainKB = bytesToInt32LE(data, 0)
                    val totalKB  = bytesToInt32LE(data, 4)
                    val totalMemory   = (totalKB  / 1048576.0).let { String.format(Locale.US, "%.1f", it).toDouble() }
                    val surplusMemory = (remainKB / 1048576.0).let { String.format(Locale.US, "%.1f", it).toDouble() }
                    DeviceInfo(storageGB = totalMemory, availableGB = surplusMemory)
                }
                // 0x04 电池状态查询：content(1字节) = 电量 % (0-100)，110 = 充电中
                0x04 -> {
                    // Masking with 0xFF reads the byte as 0..255 instead of a signed value; an
                    // empty payload gives 0, which counts as a valid, non-charging level.
                    val power = if (data.isNotEmpty()) data[0].toInt() and 0xFF else 0
                    val charging = when (power) {
                        110       -> "充电中"
                        in 0..100 -> "未充电"
                        else      -> "未知"
                    }
                    // The charging marker 110 is not a level, so it is stored as 0 battery with
                    // state charging.
                    DeviceInfo(batteryPercent = if (power in 0..100) power else 0, batteryState = charging)
                }
                // 0x0B：ASCII 字符串，去除末尾空字符后作为固件版本
                0x0B -> DeviceInfo(firmwareVersion = dataStr.trimEnd('\u0000').trim())
                // 0x314 录音状态查询：content(1字节)，1=录音中, 2=未录音, 3=暂停中
                0x314 -> {
                    // EM numbers states differently from LQ: here 2 means not recording and 3
                    // means paused.
                    val statusCode = if (data.isEmpty()) -1 else data[0].toInt() and 0xFF
                    val noteState = when (statusCode) {
                        1 -> "录音中"
                        2 -> "未录音"
                        3 -> "暂停中"
                        else -> "未知"
                    }
                    XLog.d("EM 录音状态: code=$statusCode -> $noteState", LogTag.OTHER)
                    DeviceInfo(recordState = noteState)
                }
                // 0xFF 合并帧：JSON 含 battery / totalKB / remainKB / recordState / firmware
                0xFF -> {
                    // The merged frame carries several query results in one JSON object; a parse
                    // failure keeps the text in rawResponse.
                    try {
                        val json = JSONObject(dataStr)
                        // battery 在 -1 时无效
                        val rawBattery    = json.optInt("battery", -1)       // -1 = 不存在/无效
                        val totalKB       = json.optLong("totalKB",  0L)
                        val remainKB      = json.optLong("remainKB", 0L)

                        // 电量有效范围 0-100；>100（含 110）特殊处理，-1/其他无效值归零
                        val battery = when {
                            rawBattery in 0..100 -> rawBattery
                            rawBattery == 110    -> 0    // 110=充电中，电量存 0
                            else                 -> 0    // -1 无效，存 0
                        }
                        val charging = when {
                            rawBattery == 110    -> "充电中"
                            rawBattery in 0..100 -> "未充电"  // 有效电量=未充电
                            else                 -> "未知"
                        }
                        // recordState is taken as the device's own text, not mapped from a code,
                        // and defaults to unknown when absent.
                        val recordState = json.optString("recordState", "未知")
                        // 存储单位：KB → GB，保留一位小数
                        val kbPerGb = 1024.0 * 1024.0
                        // Same KB-to-GB rounding as the 0x02 reply, for example 62914560 KB
                        // divided by 1048576 gives 60.0.
                        val totalMemory   = String.format(Locale.US, "%.1f", totalKB  / kbPerGb).toDouble()
                        val surplusMemory = String.format(Locale.US, "%.1f", remainKB / kbPerGb).toDouble()

                        val firmwareVersion = json.optString("firmware", "")
                        val info = DeviceInfo(
                            storageGB        = totalMemory,
                            availableGB      = surplusMemory,
                            batteryPercent   = battery,
                            batteryState     = charging,
                            firmwareVersion  = firmwareVersion,
                            recordState      = recordState
                        )
                        XLog.d("EM DEVICE_INFO 合并: $info", LogTag.OTHER)
                        info
                    } catch (e: Exception) {
                        XLog.d("EM 合并帧解析异常: ${e.message}", LogTag.OTHER)
                        DeviceInfo(rawResponse = dataStr)
                    }
                }
                else -> DeviceInfo(rawResponse = dataStr)
            }
        }
        // ============================================================
        // BY 厂商：cmd=0x05 为设备信息，其余命令返回原始字符串
        // ============================================================
        return when (cmdOrZero) {
            // Any other vendor falls through to this block, where these commands carry text that
            // is passed on unparsed.
            0x01, 0x02, 0x03, 0x04 -> DeviceInfo(rawResponse = String(data, Charsets.UTF_8))
            // cmd=0x05 设备信息：按字节偏移解析十六进制字段
            0x05 -> {
                // Bytes 0..3 are turned into hex digits and read in base 16, which treats them as
                // big-endian; for example, 00 00 78 00 gives 30720, and divided by 1024 that is
                // 30.0. Unlike the free space, the total is not rounded.
                val totalMemory = BleUtils.bytesToHex(data.copyOfRange(0, 4)).toInt(16) / 1024.0
                val surplusMemory = String.format(
                    Locale.US,
                    "%.1f",
                    BleUtils.bytesToHex(data.copyOfRange(4, 8)).toInt(16) / 1024.0
                ).toDouble()
                // Byte 8 holds the charging state, matched against its two-digit hex form.
                val charging = when (BleUtils.bytesToHex(data.copyOfRange(8, 9))) {
                    "00" -> "未充电"
                    "01" -> "充电中"
                    "02" -> "未充满"
                    else -> "未知"
                }
                // Byte 9 is the battery level, read unsigned as 0..255 with no range check.
                val power = BleUtils.bytesToHex(data.copyOfRange(9, 10)).toInt(16)
                val noteState = when (BleUtils.bytesToHex(data.copyOfRange(10, 11))) {
                    "00" -> "未录音"
                    "01" -> "录音中"
                    "02" -> "暂停中"
                    else -> "未知"
                }
                // Bytes 11 and 12 give the firmware version as four hex digits; byte 13 is not
                // read.
                val version = BleUtils.bytesToHex(data.copyOfRange(11, 13))
                // A zero in byte 14 means usbSupport is true, and any non-zero byte 15 sets work
                // mode 1.
                val udiskState = BleUtils.bytesToHex(data.copyOfRange(14, 15)) == "00"
                val mode = if (BleUtils.bytesToHex(data.copyOfRange(15, 16)) != "00") 1 else 0
                val indicatorLight = when (BleUtils.bytesToHex(data.copyOfRange(16, 17))) {
                    "00" -> "关闭"
                    "01" -> "打开"
                    "ff" -> "无指示灯功能"
                    else -> "未知"
                }
                XLog.d(
                    "BY 设备信息: 总存储=${totalMemory}GB, 剩余=${surplusMemory}GB, 电池=$power($charging), 录音=$noteState" +
                        ", 版本=$version, USB=$udiskState, 模式=$mode, 指示灯=$indicatorLight",
                    LogTag.OTHER
                )
                DeviceInfo(
                    storageGB = totalMemory,
                    availableGB = surplusMemory,
                    batteryPercent = power,
                    batteryState = charging,
                    recordState = noteState,
                    firmwareVersion = version!!,
                    usbSupport = udiskState,
                    workMode = mode,
                    lightState = indicatorLight
                )
            }
            // cmd=0x06 / 0x07：取 1..14 字节作为字符串
            0x06, 0x07 -> DeviceInfo(rawResponse = String(data.copyOfRange(1, 14), Charsets.UTF_8))
            else -> DeviceInfo(rawResponse = String(data, Charsets.UTF_8))
        }
    }

    /**
     * Exposes the private command code to callers that branch on it outside dataFormat.
     */
    fun getCmdOrZero(): Int = cmdOrZero

    /**
     * cmd, isLast and frameType are left out, so frames that differ only in those fields compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Frame

        if (head != other.head) return false
        if (ver != other.ver) return false
        if (cmdOrZero != other.cmdOrZero) return false
        if (len != other.len) return false
        // ByteArray equals compares identity, so the payloads are compared by content instead.
        if (!data.contentEquals(other.data)) return false

        return true
    }

    /**
     * Hashes exactly the fields equals compares, including payload content, so equal frames always
     * share a hash code.
     */
    override fun hashCode(): Int {
        var result = head
        result = 31 * result + ver
        result = 31 * result + cmdOrZero
        result = 31 * result + len
        result = 31 * result + data.contentHashCode()
        return result
    }

    /**
     * contentToString prints the payload bytes instead of the array's identity hash.
     */
    override fun toString(): String {
        return "Frame(head=$head, ver=$ver, cmdOrZero=$cmdOrZero, len=$len, data=${data.contentToString()}, cmd=$cmd, isLast=$isLast, frameType=$frameType)"
    }
}

/** The vendor whose protocol this build speaks; BleManager picks its factory by this class. */
val FACTORY: Class<out IFactory> = EMFactory::class.java

/** Four bytes from offset as a little-endian Int. */
private fun bytesToInt32LE(b: ByteArray, offset: Int): Int =
    (b[offset].toInt() and 0xFF) or ((b[offset + 1].toInt() and 0xFF) shl 8) or
        ((b[offset + 2].toInt() and 0xFF) shl 16) or ((b[offset + 3].toInt() and 0xFF) shl 24)
