package com.tortalix.mmcp.meet

import java.util.UUID

/** What the recorder tests build: GATT ids, little-endian ints and the recorder's reply frames. */
internal fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")
internal fun le32(v: Int) = byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte(), (v shr 24).toByte())

/** A recorder's reply frame: 5A, seq, CRC16/XMODEM (LE) over length and payload, length (LE), TYPE, CMD, params. */
internal fun reply(typeCmd: Int, params: ByteArray): ByteArray {
    val payload = byteArrayOf((typeCmd shr 8).toByte(), typeCmd.toByte()) + params
    val body = byteArrayOf(payload.size.toByte(), (payload.size shr 8).toByte()) + payload
    var crc = 0
    for (b in body) {
        crc = crc xor ((b.toInt() and 0xFF) shl 8)
        repeat(8) { crc = if (crc and 0x8000 != 0) ((crc shl 1) and 0xFFFF) xor 0x1021 else (crc shl 1) and 0xFFFF }
    }
    return byteArrayOf(0x5A, 0, crc.toByte(), (crc shr 8).toByte()) + body
}
