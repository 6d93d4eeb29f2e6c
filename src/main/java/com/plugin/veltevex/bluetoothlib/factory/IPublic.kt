/*
 * Declares the protocol operations a factory offers: command-name mapping, frame packing and
 * parsing, audio format and OTA update.
 */
package com.plugin.veltevex.bluetoothlib.factory

import com.plugin.veltevex.bluetoothlib.bean.Frame

import java.io.File

interface IPublic {
    fun cmdToCmdString(cmd: Int): String

    fun pack(cmd: String, data: ByteArray = byteArrayOf()): ByteArray?

    fun parse(input: ByteArray, characteristicId: String): Frame?

    fun realAudioFormat(): String

    fun updateOta(file: File)

    /**
     * Defaults to 0; LQFactory overrides it with 247.
     */
    fun getPreferredMtu(): Int {
        return 0
    }
}
