/*
 * Adapts a recorder whose service UUID contains "AE20" to the IFactory callback interface. It
 * picks a write characteristic and two notify characteristics, frames outgoing commands with a
 * sequence byte, an XMODEM CRC and a length, and turns incoming notification bytes back into Frame
 * objects. parse passes bytes through per-characteristic reassembly (extractCompleteFrames), then
 * CRC checking (parseFrame), then command handling (assembleCommandFrame), which also accumulates
 * file-list and file-data pieces. A DEVICE_INFO request from pack runs as a four-step query chain
 * driven by parse's replies and a main-looper timeout, and parse returns the merged JSON result.
 * updateService must run first, since chain queries and probes are only written once a write
 * characteristic exists.
 */
package com.plugin.veltevex.bluetoothlib.factory

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresPermission
import app.ble.BleUtils
import com.plugin.veltevex.bluetoothlib.bean.Frame
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * 录音笔工厂 (CB08 / AE20 服务)
 *
 * 数据格式: 帧头0x5A + 包序号 + CRC2 + 长度2(LE) + 负载
 * 负载:     [TYPE(1B)][CMD(1B)][DATA...]
 * CRC16:    XMODEM, 多项式0x1021, 覆盖 长度..负载
 */
class EMFactory(val callback: IFactory.Callback) : IFactory {

    companion object

    /**
     * Chosen by updateService as the AE20 characteristic whose first UUID segment contains "AE21".
     * Every chain query, retry and probe is written to it, and getCommandService returns it.
     */
    private var writeCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * The AE22 and AE23 characteristics. updateService enables notifications on each one it found,
     * and getReadCharacteristicS reports both.
     */
    private var readCharacteristic: BluetoothGattCharacteristic? = null
    private var msgCharacteristic: BluetoothGattCharacteristic? = null

    /** 包序号(0~255循环) */
    private var seq = 0
    /** 是否已发送过时间同步 */
    private var timeSyncSent = false
    /** 实时录音Opus音频帧到达计数(每50帧记录一次) */
    private var audioFrameLogCount = 0

    /** 分片缓存: key=(type:cmd), value=负载拼接流 */
    private val fragmentBuffer = ConcurrentHashMap<String, ByteArrayOutputStream>()
    /** 分片缓存时间记录(毫秒时间戳) — 用于超时清理 */
    private val fragmentTimestampMap = ConcurrentHashMap<String, Long>()

    /** 多帧拼接缓冲区（按特征ID区分）— 处理分片传输 */
    private val streamBuffers = ConcurrentHashMap<String, ByteArrayOutputStream>()

    /** 设备信息多帧链式查询缓存(并发安全):串行发起、超时重发 */
    @Volatile private var diBattery = -1
    /**
     * These fields hold the parts of the merged DEVICE_INFO answer. startDeviceInfoChain resets
     * them to -1, "", 0, 0 and "", so a step that never answers shows those values in the JSON.
     */
    @Volatile private var diRecordState = ""
    @Volatile private var diRemainKB = 0L
    @Volatile private var diTotalKB = 0L
    @Volatile private var diFirmware = ""
    /** 链式步骤指针:1=请求电量 2=请求录音状态 3=请求存储 4=请求版本 0=空闲 -1=投递中 */
    @Volatile private var diStep = 0
    /** 最后一次发出的查询(type,cmd),超时重发用 */
    @Volatile private var diLastQuery: Pair<Int, Int>? = null
    /**
     * Held by startDeviceInfoChain, onDeviceInfoChainTimeout and takePendingFrame while they
     * change diStep. handleChainResponse changes diStep without it.
     */
    private val diLock = Object()
    /**
     * Bound to the main looper, so onDeviceInfoChainTimeout runs on the main thread, whichever
     * thread calls parse.
     */
    private val diHandler = Handler(Looper.getMainLooper())
    /** 待投递的 DEVICE_INFO 帧(链式超时后生成, 由下次 parse 取走) */
    @Volatile private var pendingFrame: Frame? = null
    /** 当前重试次数 */
    @Volatile private var diRetry = 0
    /** 每步超时 4s, 最多重发 2 次 */
    private val DI_STEP_TIMEOUT_MS = 4000L
    /**
     * With 4000 ms per step and 2 resends, an unanswered step gives up after about 12 s. The
     * timeout at 4 s resends, the one at 8 s resends again, and the one at 12 s builds the pending
     * frame.
     */
    private val DI_MAX_RETRY = 2
    private val diTimeoutRunnable = Runnable { onDeviceInfoChainTimeout() }
    /** 节流:记录最后一次发送实时录音探针帧的系统时间戳,至少间隔5秒才发一次 */
    @Volatile private var lastRealRecordProbeTime: Long = 0L

    override fun getPreferredMtu(): Int {
        return 247
    }

    override fun getCommandService(): BluetoothGattCharacteristic? {
        return writeCharacteristic
    }

    /**
     * Accepts only devices whose name contains "CB08" and ignores scanRecord. A null device or
     * null name becomes "" and so gives false.
     */
    @RequiresPermission
    override fun filterSuitDevice(scanRecord: ByteArray?, bluetoothDevice: BluetoothDevice?): Boolean {
        val deviceName = bluetoothDevice?.name ?: ""
        // 过滤出同一个品牌支持的蓝牙设备进行连接 名称包过滤
        return deviceName.contains("CB08")
    }

    /**
     * Maps an incoming combined word (TYPE << 8 | CMD) to a name. Most replies use the request's
     * CMD plus one: query 0x0313 is answered by 0x0314, named GET_RECORD_STATE. Unknown words give
     * "".
     */
    override fun cmdToCmdString(cmd: Int): String = when (cmd) {
        0x0000 -> "SYNC_TIME"               // 时间同步
        // 0x00FF is the word buildMergedDeviceInfoFrame puts on the merged DEVICE_INFO frame.
        0x0002, 0x0004, 0x000B, 0x000D, 0x00FF -> Frame.DEVICE_INFO // 设备信息/链式查询应答
        0x0100 -> "REAL_RECORD"             // 实时录音指令(触发)
        0x0301, 0x0302 -> Frame.START_RECORD   // 开始录音
        0x0303, 0x0304 -> Frame.STOP_RECORD    // 停止录音
        0x0305, 0x0306 -> Frame.PAUSE_RECORD   // 暂停录音
        0x0307, 0x0308 -> Frame.RESUME_RECORD  // 恢复录音
        0x0314 -> Frame.GET_RECORD_STATE    // 录音状态应答
        0x0201 -> "FILE_LIST"               // 文件列表
        0x0203 -> "FILE_IMPORT"                 // 文件导入
        0x0204 -> "FILE_DATA"                   // 文件数据传输
        0x0205, 0x020B -> "FILE_IMPORT_END"          // 文件导入结束
        0x020A -> "FILE_DELETE_ALL"         // 文件全部删除
        0x020D -> "FILE_DELETE"               // 文件删除
        0x0212 -> "FILE_LIST_COMPLETE"      // 文件列表传输完成
        0x0101 -> "REAL_RECORD_DATA"          // 实时录音数据
        0x0104 -> "RECORD_STATE_CHANGE"     // 录音状态变化推送
        0x0316 -> "RECORD_TIME"             // 录音时长(响应)
        0x0318 -> "RECORD_FILENAME"         // 文件名(响应)
        0x031A -> "RECORD_GAIN"             // 录音音量(响应)
        0x031C -> "RECORD_GAIN_SET"         // 录音音量设置(响应)
        else -> ""
    }

    /**
     * Used by pack for names without special handling: the high byte becomes TYPE and the low byte
     * becomes CMD. START_RECORD and REAL_RECORD both give 0x0100. An unlisted name gives 0x0000,
     * the same word as SYNC_TIME. pack handles DEVICE_INFO and SYNC_TIME before it calls this.
     */
    fun cmdStringToCmd(cmd: String): Int = when (cmd) {
        Frame.DEVICE_INFO -> 0x0003                    // 设备信息查询
        "SYNC_TIME" -> 0x0000                   // 时间同步
        Frame.START_RECORD -> 0x0100            // 开始录音
        Frame.STOP_RECORD -> 0x0303             // 停止录音
        Frame.PAUSE_RECORD -> 0x0305            // 暂停录音
        Frame.RESUME_RECORD -> 0x0307             // 恢复录音
        Frame.GET_RECORD_STATE -> 0x0313        // 获取录音状态
        "FILE_LIST" -> 0x0200                   // 文件列表请求
        "FILE_IMPORT" -> 0x0202                 // 文件导入请求
        "REAL_RECORD" -> 0x0100                 // 实时录音指令(触发)
        "RECORD_TIME" -> 0x0315                 // 录音时长
        "RECORD_FILENAME" -> 0x0317             // 文件名请求
        "RECORD_GAIN" -> 0x0319                 // 录音音量
        "RECORD_GAIN_SET" -> 0x031B             // 录音音量设置
        else -> 0x0000
    }

    override fun realAudioFormat(): String = "opus"

    override fun getReadCharacteristicS(): List<BluetoothGattCharacteristic?> {
        return listOf(readCharacteristic,msgCharacteristic)
    }

    override fun getSnData(data: ByteArray?): String {
        return ""
    }

    /**
     * Sends one SYNC_TIME on the first call after updateService, whichever characteristic is
     * passed. The flag is set even when no write characteristic exists, so in that case no sync is
     * sent until the next updateService.
     */
    override fun characteristicNotify(characteristic: BluetoothGattCharacteristic) {
        characteristic.uuid.toString().let {
            // 首次连接直接发送时间同步指令(SYNC_TIME)，每次BLE会话仅发一次
            if (!timeSyncSent) {
                timeSyncSent = true
                writeCharacteristic?.let { wc ->
                    val ts = pack("SYNC_TIME", byteArrayOf())
                    // pack builds the date and time parameters for SYNC_TIME itself, so the data
                    // array passed here is empty.
                    callback.writeData(wc, ts)
                }
            }
        }
    }

    override fun updateOta(file: File) {
    }

    /**
     * Clears the sync flag, then picks characteristics by the first UUID segment: "0000ae21-..."
     * becomes "0000AE21" and is taken as the write characteristic. A field that finds no match
     * keeps its earlier value.
     */
    override fun updateService(services: List<BluetoothGattService>) {
        timeSyncSent = false

        services.forEach {
            // 只关注 AE20 服务
            if (it.uuid.toString().uppercase(Locale.getDefault()).contains("AE20")) {
                it.characteristics.forEach { ch ->
                    ch.uuid.toString()
                        .split("-")
                        .get(0)
                        .uppercase(Locale.getDefault())
                        .apply {
                            if (this.contains("AE21")) {
                                writeCharacteristic = ch
                            } else if (this.contains("AE22")) {
                                readCharacteristic = ch
                            } else if (this.contains("AE23")) {
                                msgCharacteristic = ch
                            }
                        }

                }
            }
        }
        readCharacteristic?.let {
            callback.openNotification(it)
        }

        msgCharacteristic?.let {
            callback.openNotification(it)
        }
    }

    /**
     * Returns at most one Frame per call, even when the input completes several frames. The last
     * non-null command frame wins, and an audio frame ends the loop at once. If nothing qualifies,
     * the pending DEVICE_INFO frame is returned, or else an empty Frame.
     */
    override fun parse(input: ByteArray, characteristicId: String): Frame {
        if (input.isEmpty()) {
            return Frame()
        }

        BleUtils.bytesToHex(input)

        // 处理实时录音流分片
        val completeFrames = extractCompleteFrames(characteristicId, input)
        // A half frame stays in streamBuffers, so such a call can only hand out a waiting
        // DEVICE_INFO frame.
        if (completeFrames.isEmpty()) {
            // 无完整帧 - 检查是否有待投递的 DEVICE_INFO
            return takePendingFrame() ?: Frame()
        }

        var result: Frame? = null

        // parseFrame returns null for frames that fail the length or CRC check, and those frames
        // are skipped.
        for (frameData in completeFrames) {
            // 校验CRC16
            val parsed = parseFrame(frameData) ?: continue

            // 处理实时录音Opus音频帧(payload全部是Opus字节,不需要CMD解析)
            if (parsed.isAudioData()) {
                // Audio payloads bypass assembleCommandFrame, so they never touch the fragment
                // buffers or the DEVICE_INFO chain.
                return buildAudioFrame(parsed.params)
            }

            val frame = assembleCommandFrame(parsed)
            if (frame != null) result = frame
        }
        // 所有帧已处理完毕 - 检查是否有待投递的 DEVICE_INFO
        return result ?: takePendingFrame() ?: Frame()
    }

    override fun pack(cmd: String, data: ByteArray): ByteArray {
        // DEVICE_INFO 触发多帧链式查询(0x0003→0x0313→0x0001→0x000A),拼装完成后投递
        if (cmd == Frame.DEVICE_INFO) {
            // Sets up the chain and its 4 s timer before returning. The chain is already at step 1
            // when the caller writes the returned 0x0003 query.
            startDeviceInfoChain()
            return packByTypeCmd(0, 0x03, byteArrayOf(), cmd)
        }
        // SYNC_TIME 特殊打包: 参数=年(LE2B)+月+日+时+分+秒
        if (cmd == "SYNC_TIME") {
            return packByTypeCmd(0, 0x00, buildTimeParams(), cmd)
        }
        val typeCmd = cmdStringToCmd(cmd)
        return packByTypeCmd((typeCmd shr 8) and 0xFF, typeCmd and 0xFF, data, cmd)
    }

    // ==================== 内部解析 ====================

    /**
     * 组装指令帧(处理分片/纯指令):
     * - 0x0201(FILE_LIST) / 0x0204(FILE_DATA): 累积到fragmentBuffer,返回携带已累积数据的占位Frame
     * - 0x0205(FILE_IMPORT_END) / 0x0212(FILE_LIST_COMPLETE): 清除对应分片缓存,返回本帧业务Frame
     * - 其他单包帧 → 立即返回独立Frame
     */
    private fun assembleCommandFrame(parsed: ParsedFrame): Frame? {
        // The chain check runs first so chain replies are consumed as steps. Stale fragments are
        // cleaned before any new piece is appended.
        val (type, cmdByte, cmdWord, payload) = parsed

        // 收到 0x0301 应答时发送实时录音探针
        if (type == 0x03 && cmdByte == 0x01) {
            // Runs for every 0x0301 reply, but sendRealRecordProbe sends at most one probe per 5
            // s. The 0x0301 frame itself is still returned below.
            sendRealRecordProbe() // 节流后发0x0100探针
        }

        // DEVICE_INFO 链式应答(0x0004→0x0314→0x0002→0x000B), getCmdOrZero()==-1 的占位Frame不上抛
        val chainFrame = handleChainResponse(type, cmdByte, payload)
        // A chain frame whose getCmdOrZero() is -1 yields null, so parse does not report it. Any
        // other chain frame, such as the merged DEVICE_INFO frame, is returned.
        if (chainFrame != null) return if (chainFrame.getCmdOrZero() == -1) null else chainFrame

        val now = System.currentTimeMillis()
        cleanupExpiredFragments(now)

        // 0x0201 FILE_LIST / 0x0204 FILE_DATA 分片中 → 累积分片,返回占位Frame
        if (type == 0x02 && (cmdByte == 0x01 || cmdByte == 0x04)) {
            // The key is built from decimal Int values. FILE_DATA (type 0x02, cmd 0x04) uses "2:4"
            // and FILE_LIST uses "2:1", and the end-frame branch below builds the same strings.
            val key = "$type:$cmdByte"
            val last = fragmentTimestampMap[key]
            // If more than 10 s have passed since the last piece, the buffer starts over instead
            // of appending to old data.
            if (last != null && now - last > 10_000) resetFragment(key)
            val buffer = fragmentBuffer.getOrPut(key) { ByteArrayOutputStream() }
            fragmentTimestampMap[key] = now
            buffer.write(payload)
            // Carries the whole buffer so far, not just this piece: after pieces of 100 and 80
            // bytes it holds 180 bytes. Its seventh argument is false only on these frames.
            return Frame(90, 0, cmdWord, buffer.toByteArray().size, buffer.toByteArray(), cmdToCmdString(cmdWord), false)
        }

        // 0x0205 FILE_IMPORT_END / 0x0212 FILE_LIST_COMPLETE → 清除对应分片缓存,返回本帧业务Frame
        if (type == 0x02 && (cmdByte == 0x05 || cmdByte == 0x12)) {
            // 0x05 clears the FILE_DATA key "2:4" and 0x12 clears "2:1". 0x020B, though
            // cmdToCmdString names it FILE_IMPORT_END, does not match here and is returned as a
            // single frame.
            val key = "$type:${if (cmdByte == 0x05) 0x04 else 0x01}"
            resetFragment(key)
            return Frame(90, 0, cmdWord, payload.size, payload, cmdToCmdString(cmdWord), true)
        }

        // 普通单包帧 / 录音状态变化推送 / 其他纯指令帧 → 返回业务Frame
        val singleWrapper = try {
            String(payload, Charsets.UTF_8)
        } catch (e: Exception) {
            ""
        }
        // The name comes from cmdToCmdString, so a word missing from its table is returned with an
        // empty name.
        return Frame(90, 0, cmdWord, payload.size, payload, cmdToCmdString(cmdWord), true)
    }

    /**
     * 实时录音Opus音频帧(TYPE=0x01 CMD=0x01), payload 全为Opus数据
     */
    private fun buildAudioFrame(payload: ByteArray): Frame {
        return Frame(90, 0, 0x0101, payload.size, payload, cmdToCmdString(0x0101), true, 1)
    }

    // ==================== 工具方法 ====================

    /**
     * 处理 DEVICE_INFO 链式查询的应答: 逐步保存字段并发出下一步查询,
     * 最后一步返回合并后的设备信息帧; 非链式应答返回 null
     */
    private fun handleChainResponse(type: Int, cmdByte: Int, params: ByteArray): Frame? {
        // diStep stays -1 from the moment onDeviceInfoChainTimeout gives up until takePendingFrame
        // hands out the merged frame.
        if (diStep == -1) { // 投递中
            if (type == 0x00 && (cmdByte == 0x04 || cmdByte == 0x02 || cmdByte == 0x0B) ||
                type == 0x03 && cmdByte == 0x14) {
                // Replies 0x0004, 0x0002, 0x000B or 0x0314 that arrive in that window update no
                // field, so the pending frame already built is left as it is.
                return Frame() // 迟到的链式应答,不解析直接吞掉
            }
            return null // 其他帧照常处理
        }
        // Each step accepts only its own reply word. While diStep is 2, a 0x0004 battery reply
        // does not match and passes through as an ordinary frame.
        val matchStep = when (diStep) {
            1 -> type == 0x00 && cmdByte == 0x04
            2 -> type == 0x03 && cmdByte == 0x14
            3 -> type == 0x00 && cmdByte == 0x02
            4 -> type == 0x00 && cmdByte == 0x0B
            else -> false
        }
        if (diStep == 0 || !matchStep) return null // 非当前步骤对应应答
        when (diStep) {
            // The first parameter byte read unsigned, 0–255. An empty reply stores -1.
            1 -> diBattery = if (params.isNotEmpty()) (params[0].toInt() and 0xFF) else -1
            2 -> diRecordState = when (if (params.isNotEmpty()) (params[0].toInt() and 0xFF) else -1) {
                1 -> "录音中"; 2 -> "未录音"; 3 -> "暂停中"; else -> "未知"
            }
            // Remaining KB comes from bytes 0–3 and total KB from bytes 4–7, both little endian. A
            // reply shorter than 8 bytes leaves both at 0 but still advances the chain.
            3 -> if (params.size >= 8) { diRemainKB = readUint32LE(params, 0); diTotalKB = readUint32LE(params, 4) }
            // Trailing NUL padding is removed first, then surrounding whitespace.
            4 -> diFirmware = try { String(params, Charsets.UTF_8).trimEnd('\u0000').trim() } catch (e: Exception) { "" }
        }
        // Each middle step resets the retry count and restarts the timer before writing the next
        // query, so the retry budget applies per step, not per chain.
        when (diStep) {
            1 -> { diStep = 2; diRetry = 0; resetDeviceInfoTimeout(); sendChainQuery(0x03, 0x13, "链式② 获取录音状态") }
            2 -> { diStep = 3; diRetry = 0; resetDeviceInfoTimeout(); sendChainQuery(0x00, 0x01, "链式③ 获取存储容量") }
            3 -> { diStep = 4; diRetry = 0; resetDeviceInfoTimeout(); sendChainQuery(0x00, 0x0A, "链式④ 获取固件版本") }
            // Success goes straight to idle with the timer cancelled, so no pendingFrame is
            // created.
            4 -> { diStep = 0; cancelDeviceInfoTimeout(); return buildMergedDeviceInfoFrame() } // 投递完整对象
        }
        // Middle-step replies return a bare Frame, which tells assembleCommandFrame the reply was
        // consumed.
        return Frame() // 中间步骤应答占位
    }

    /**
     * 链式步骤超时: 重发上一次查询(最多 DI_MAX_RETRY 次),
     * 重试耗尽则生成待投递帧并发送 0x0003 探测
     */
    private fun onDeviceInfoChainTimeout() {
        // Read once, so the retry write and the final probe use the same characteristic.
        val writeCh = writeCharacteristic
        synchronized(diLock) {
            // A timer that fires after the chain finished (0) or already gave up (-1) does
            // nothing.
            if (diStep <= 0) return
            if (diRetry < DI_MAX_RETRY) {
                diRetry++
                val q = diLastQuery
                // With no write characteristic, a retry is counted but nothing is sent, and the
                // chain gives up at once. sendChainQuery reaches this path too.
                if (q != null && writeCh != null) {
                    // 保持当前 diStep,重发当前步骤查询并重置超时
                    callback.writeData(writeCh, packByTypeCmd(q.first, q.second, byteArrayOf(), "链式超时重发(step=$diStep)"))
                    scheduleDeviceInfoTimeout()
                    return
                }
            }
            // 重试耗尽 → 标记 -1, 以已收到的字段生成待投递帧
            diStep = -1
            // Unanswered fields keep their reset values. A chain stuck at step 3 delivers battery
            // and state, but remainKB 0, totalKB 0 and firmware "".
            pendingFrame = buildMergedDeviceInfoFrame()
        }
        // 发送 0x0003 探测,以便回包时取走待投递帧
        val insure = packByTypeCmd(0, 0x03, byteArrayOf(), "DEVICE_INFO 投递探测")
        // This probe is written outside the lock. A reply to it gives parse a call in which
        // takePendingFrame can hand out the pending frame.
        writeCh?.let { callback.writeData(it, insure) }
    }

    /** 重置单步超时 */
    private fun resetDeviceInfoTimeout() { scheduleDeviceInfoTimeout() }

    /** 将链式查询收集的字段合并为 DEVICE_INFO JSON 帧 */
    private fun buildMergedDeviceInfoFrame(): Frame {
        // A consumer of DEVICE_INFO reads these keys; battery -1 or an empty recordState means
        // that step never answered.
        val json = JSONObject()
            .put("battery", diBattery)
            .put("recordState", diRecordState)
            .put("remainKB", diRemainKB)
            .put("totalKB", diTotalKB)
            .put("firmware", diFirmware)
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        // The word 0xFF matches the 0x00FF entry in cmdToCmdString, and the name is set to
        // Frame.DEVICE_INFO directly.
        return Frame(90, 0, 0xFF, bytes.size, bytes, Frame.DEVICE_INFO, true)
    }

    private fun cancelDeviceInfoTimeout() { diHandler.removeCallbacks(diTimeoutRunnable) }


    /**
     * Bytes 00 04 00 00 give 0x400 = 1024. The caller must keep offset + 3 in range, which the
     * size >= 8 check in handleChainResponse does.
     */
    private fun readUint32LE(data: ByteArray, offset: Int): Long {
        return ((data[offset].toLong() and 0xFF) or
                ((data[offset + 1].toLong() and 0xFF) shl 8) or
                ((data[offset + 2].toLong() and 0xFF) shl 16) or
                ((data[offset + 3].toLong() and 0xFF) shl 24))
    }

    /** 时间同步参数: 年(LE2B)+月+日+时+分+秒 */
    private fun buildTimeParams(): ByteArray {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Seven bytes: year low byte, year high byte, then month (Calendar.MONTH + 1, since
        // Calendar counts from 0), day, 24-hour hour, minute, second, in the default time zone.
        return byteArrayOf(
            (year and 0xFF).toByte(),
            ((year shr 8) and 0xFF).toByte(),
            (calendar.get(Calendar.MONTH) + 1).toByte(),
            calendar.get(Calendar.DAY_OF_MONTH).toByte(),
            calendar.get(Calendar.HOUR_OF_DAY).toByte(),
            calendar.get(Calendar.MINUTE).toByte(),
            calendar.get(Calendar.SECOND).toByte()
        )
    }

    /** CRC16/XMODEM (多项式0x1021, 初值0) */
    private fun calcCrcXmodem(data: ByteArray, offset: Int, length: Int): Int {
        // Each byte is XORed into the high byte of crc and then shifted through eight times, most
        // significant bit first. 0x1021 is XORed in whenever bit 15 was set, and masking with
        // 0xFFFF keeps crc at 16 bits.
        var crc = 0
        for (index in offset until offset + length) {
            crc = crc xor ((data[index].toInt() and 0xFF) shl 8)
            for (bit in 0 until 8) {
                crc = if ((crc and 0x8000) != 0) {
                    ((crc shl 1) and 0xFFFF) xor 0x1021
                } else {
                    (crc shl 1) and 0xFFFF
                }
            }
        }
        return crc and 0xFFFF
    }

    /** 按 TYPE/CMD 打包: 5A + 序号 + CRC(LE) + 长度(LE) + [TYPE][CMD][DATA] */
    private fun packByTypeCmd(type: Int, cmdByte: Int, data: ByteArray, desc: String): ByteArray {
        // Type 0x03, cmd 0x13 with no data gives a 2-byte payload, an 8-byte packet and length
        // bytes 02 00.
        val payload = byteArrayOf(type.toByte(), cmdByte.toByte()) + data
        val length = payload.size
        val packet = ByteArray(length + 6)
        packet[0] = 0x5A
        // After 255 the counter wraps to 0. Commands, chain queries and probes all share it.
        packet[1] = seq.toByte()
        seq = (seq + 1) and 0xFF
        // These zero placeholders lie outside the checked range (byte 4 onward), so they do not
        // affect the CRC.
        packet[2] = 0
        packet[3] = 0
        packet[4] = (length and 0xFF).toByte()
        packet[5] = ((length shr 8) and 0xFF).toByte()
        if (length > 0) {
            System.arraycopy(payload, 0, packet, 6, length)
        }
        // Covers the two length bytes and the payload, matching the check parseFrame applies to
        // incoming frames.
        val crc = calcCrcXmodem(packet, 4, length + 2)
        packet[2] = (crc and 0xFF).toByte()
        packet[3] = ((crc shr 8) and 0xFF).toByte()
        BleUtils.bytesToHex(packet)
        return packet
    }

    /** 校验并拆解单个完整帧; 长度不足或CRC不符返回 null */
    private fun parseFrame(frame: ByteArray): ParsedFrame? {
        // Eight bytes is the 6-byte header plus TYPE and CMD.
        if (frame.size < 8) {
            BleUtils.bytesToHex(frame)
            return null
        }
        val crc = (frame[2].toInt() and 0xFF) or ((frame[3].toInt() and 0xFF) shl 8)
        val length = ((frame[5].toInt() and 0xFF) shl 8) or (frame[4].toInt() and 0xFF)
        // Frames from extractCompleteFrames are exactly 6 + length bytes, so this range ends at
        // the frame's last byte.
        val calcCrc = calcCrcXmodem(frame, 4, length + 2)
        if (calcCrc != crc) {
            crc.toString(16)
            calcCrc.toString(16)
            BleUtils.bytesToHex(frame)
            return null
        }
        val payload = frame.copyOfRange(6, length + 6)
        if (payload.size < 2) {
            BleUtils.bytesToHex(payload)
            return null
        }
        val type = payload[0].toInt() and 0xFF
        val cmdByte = payload[1].toInt() and 0xFF
        val params = if (payload.size > 2) payload.copyOfRange(2, payload.size) else ByteArray(0)
        val combinedCmd = (type shl 8) or cmdByte
        val parsed = ParsedFrame(type, cmdByte, combinedCmd, params)
        cmdToCmdString(combinedCmd)
        // 音频帧每50帧记录一次
        if (parsed.isAudioData() && ++audioFrameLogCount % 50 != 0) {
            // audioFrameLogCount grows only on audio frames. For 49 of every 50, this early return
            // skips the remaining statements.
            return parsed
        }
        cmdByte.toString(16)
        combinedCmd.toString(16)
        return parsed
    }

    /**
     * 从input追加到对应缓冲区,循环提取所有完整帧(5A开头, 长度≤1024).
     * 单包可含多帧; 半包留在缓冲区等待后续数据.
     */
    private fun extractCompleteFrames(characteristicId: String, input: ByteArray): List<ByteArray> {
        // Buffers are kept per characteristicId, so bytes from the read and message
        // characteristics are never joined into one frame.
        val stream = streamBuffers.getOrPut(characteristicId) { ByteArrayOutputStream() }
        stream.write(input)
        val data = stream.toByteArray()
        val frames = ArrayList<ByteArray>()
        var offset = 0
        // At least 6 bytes are needed to read a length field. Fewer trailing bytes wait for the
        // next call.
        while (offset + 6 <= data.size) {
            if ((data[offset].toInt() and 0xFF) == 0x5A) {
                val length = (data[offset + 4].toInt() and 0xFF) or
                        ((data[offset + 5].toInt() and 0xFF) shl 8)
                // Scanning resumes at the very next byte, so a real frame that starts inside the
                // rejected header can still be found.
                if (length > 1024) { // 长度超出协议上限,跳过非法帧头字节,继续查找
                    offset++; continue
                }
                val totalSize = 6 + length
                // A header announcing length 16 needs 22 bytes. With only 15 present, the loop
                // stops and those 15 bytes stay buffered.
                if (offset + totalSize > data.size) break // 半包 → 跳出循环,等下次数据拼接
                frames.add(data.copyOfRange(offset, offset + totalSize))
                offset += totalSize
                continue
            } else {
                data[offset].toUByte().toString(16)
            }
            // Bytes before a 0x5A header are dropped one at a time.
            offset++
        }
        stream.reset()
        val remaining = data.size - offset
        if (remaining > 0) {
            if (remaining > 8192) return frames // 残留过大则丢弃,防止缓冲区无限增长
            stream.write(data, offset, remaining) // 保留残留数据(半包)
        }
        return frames
    }

    private fun resetFragment(key: String) {
        fragmentBuffer.remove(key)
        fragmentTimestampMap.remove(key)
    }

    /** 清理超阈值(10s)的分片缓存,防止残留分片积压 */
    private fun cleanupExpiredFragments(now: Long) {
        // Works on a copied key list while entries are removed. The 10 s limit matches
        // assembleCommandFrame and is checked on every non-chain command frame.
        val staleKeys = fragmentTimestampMap.keys.toList()
        for (key in staleKeys) {
            val last = fragmentTimestampMap[key] ?: continue
            if (now - last > 10_000) {
                val partial = fragmentBuffer.get(key)
                val size = partial?.size() ?: 0
                resetFragment(key)
            }
        }
    }

    /** 发起 DEVICE_INFO 多帧链式请求(链首0x0003),并启动超时 */
    private fun startDeviceInfoChain() {
        // Calling this while a chain runs discards the earlier answers and restarts at step 1.
        synchronized(diLock) {
            diBattery = -1; diRecordState = ""; diRemainKB = 0L; diTotalKB = 0L; diFirmware = ""
            diRetry = 0
            // A step-1 timeout resends 0x0003, the same query pack returns.
            diLastQuery = 0x00 to 0x03
            diStep = 1 // 等待 0x0004 应答
        }
        scheduleDeviceInfoTimeout()
    }

    /** 取走链式超时后生成的 DEVICE_INFO 帧,并将投递状态复位 */
    private fun takePendingFrame(): Frame? {
        val out = pendingFrame ?: return null
        pendingFrame = null
        // Moving diStep from -1 back to 0 ends the window in which late chain replies are
        // swallowed. Later replies reach handleChainResponse unmatched and pass through as
        // ordinary frames.
        synchronized(diLock) { if (diStep == -1) diStep = 0 }
        return out
    }

    /** (重新)启动单步超时 */
    private fun scheduleDeviceInfoTimeout() {
        // Removing first keeps at most one timer queued, so every restart gives the step a full 4
        // s.
        diHandler.removeCallbacks(diTimeoutRunnable)
        diHandler.postDelayed(diTimeoutRunnable, DI_STEP_TIMEOUT_MS)
    }

    /** 发送链式下一步查询帧; 无写特征则按超时处理 */
    private fun sendChainQuery(queryType: Int, queryCmd: Int, desc: String) {
        // Stored before the write so that a timeout resends this query.
        diLastQuery = queryType to queryCmd
        val writeCh = writeCharacteristic
        // Without a write characteristic, the timeout path runs at once and ends the chain, as
        // described there.
        if (writeCh == null) { onDeviceInfoChainTimeout(); return }
        val pkt = packByTypeCmd(queryType, queryCmd, byteArrayOf(), desc)
        callback.writeData(writeCh, pkt)
    }

    /** 节流 5s 发送实时录音探针帧(TYPE 0x01 CMD 0x00) */
    private fun sendRealRecordProbe() {
        // The first probe always goes out because lastRealRecordProbeTime starts at 0.
        val now = System.currentTimeMillis()
        if (now - lastRealRecordProbeTime < 5000) return
        // The timestamp is updated before the write-characteristic check, so a call made without
        // one still blocks probes for 5 s.
        lastRealRecordProbeTime = now
        val writeCh = writeCharacteristic ?: return
        val pkt = packByTypeCmd(0x01, 0x00, byteArrayOf(), "REAL_RECORD探针")
        callback.writeData(writeCh, pkt)
    }

    /** 解析后的帧: TYPE、CMD、组合指令字(TYPE<<8|CMD)及参数 */
    data class ParsedFrame(
        val type: Int,
        val cmdByte: Int,
        val combinedCmd: Int,
        val params: ByteArray
    ) {
        /**
         * TYPE 0x01 with CMD 0x01 marks realtime Opus audio (word 0x0101). parse returns such
         * frames without command handling.
         */
        fun isAudioData(): Boolean = type == 1 && cmdByte == 1
    }

}
