/*
 * Buffers incoming encoded audio chunks and decodes them to PCM with native functions, handing
 * each decoded block to pcmCallBack. recordData is the producer. start is a suspending consumer
 * that must run in a coroutine; it loops and waits 100 ms whenever nothing is ready. The target
 * device's audio format picks the path: opus packets are decoded one queued array at a time, while
 * other data is batched by getData before MP3 decoding. stop only empties the queue.
 */
package com.tortalix.mmcp.util

import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libjsbridge.model.IPcmConverter

import app.ble.BleConfig
import app.ble.BleManager

import kotlinx.coroutines.delay

import java.util.concurrent.LinkedBlockingQueue

class Mp3ToPcmConverter(override var pcmCallBack: ((ByteArray) -> Unit)? = null) : IPcmConverter {

    companion object {
        /**
         * Loads the native library that the external decode functions are bound to, when the class
         * is first initialised.
         */
        init {
            System.loadLibrary("phone")
        }
    }

    private val byteQueue = LinkedBlockingQueue<ByteArray>()
    /**
     * Batch threshold multiplier in units of 1024 bytes: 2 for the first batch, then 10.
     */
    private var size = 2

    external fun decodeMp3ToPcm(mp3Data: ByteArray): ByteArray?
    external fun decodeRawOpusPackets(opusData: ByteArray): ByteArray

    override suspend fun start() {
        // The format is read once per start call, while processChunk reads it again for every
        // chunk.
        val isOpus = BleConfig.client.target!!.factory.realAudioFormat().contains("opus")
        while (true) {
            val data: ByteArray = if(isOpus) byteQueue.poll() ?: ByteArray(0) else getData()

            if (data.isEmpty()) {
                delay(100)
                continue
            }

            processChunk(data)
        }
    }

    override fun stop() {
        byteQueue.clear()
    }

    override fun pause() {
        XLog.d("Mp3ToPcmConverter 暂停", LogTag.OTHER)
    }

    override fun resume() {
        XLog.d("Mp3ToPcmConverter 继续", LogTag.OTHER)
    }

    override fun recordData(byteArray: ByteArray, type: Int) {
        // The type argument is ignored. Offer on this unbounded queue always succeeds.
        byteQueue.offer(byteArray)
    }

    override fun clearBack() {
        super.clearBack()
    }

    private fun getData(): ByteArray {
        val byteCount = 1024 * size

        // Nothing is returned until the queued total reaches the threshold. For example, with
        // 1000-byte chunks and a 2048-byte threshold, the loop takes chunks until it holds 3000
        // bytes, so a batch can exceed the threshold.
        if (byteQueue.isNotEmpty() && byteQueue.sumOf { it.size } >= byteCount) {
            val first = byteQueue.poll()
            var allData = first ?: ByteArray(0)
            while (first != null && allData.size < byteCount) {
                val data = byteQueue.poll() ?: break
                allData += data
            }
            // After the first batch, later batches wait for at least 10240 bytes.
            if (size < 10) {
                size = 10
            }
            return allData
        }

        return ByteArray(0)
    }

    private fun processChunk(data: ByteArray) {
        XLog.d("转码处理数据块，大小: ${data.size}", LogTag.OTHER)

        val decodedData = if(BleConfig.client.target!!.factory.realAudioFormat().contains("opus")) {
            decodeRawOpusPackets(data)
        }else {
            decodeMp3ToPcm(data)
        }

        // Only the MP3 decoder can return null. A failed chunk is logged and dropped without
        // calling pcmCallBack.
        if (decodedData != null) {
            XLog.d("转码成功，大小: ${decodedData.size}", LogTag.OTHER)
            pcmCallBack?.invoke(decodedData)
        } else {
            XLog.d("转码失败", LogTag.OTHER)
        }
    }
}
