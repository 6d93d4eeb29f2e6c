package com.tortalix.mmcp.util

import org.junit.Assert.assertEquals
import org.junit.Test

/** J-58/J-61: the WiNTALK recorder's audio (MP3 or Opus) decoded to 16-bit PCM by the native libphone. */
class Mp3ToPcmConverterTest {

    // One Opus packet per queue entry: a TOC byte alone (SILK NB, 20 ms) is one frame of silence, 320 samples at 16 kHz.
    @Test
    fun opusPacketGivesOneFrameOfPcm() {
        assertEquals(640, Mp3ToPcmConverter().decodeRawOpusPackets(byteArrayOf(0x08)).size)
    }

    // The MP3 stream runs on across calls: a frame split over two chunks still comes out whole (1152 samples, stereo).
    @Test
    fun mp3FrameSplitAcrossChunks() {
        val frame = ByteArray(417).also { h -> byteArrayOf(-1, -5, -112, 100).copyInto(h) }
        val converter = Mp3ToPcmConverter()
        val pcm = converter.decodeMp3ToPcm(frame.copyOf(200))!!.size +
            converter.decodeMp3ToPcm(frame.copyOfRange(200, 417) + frame + frame)!!.size
        assertEquals(3 * 1152 * 2 * 2, pcm)
    }
}
