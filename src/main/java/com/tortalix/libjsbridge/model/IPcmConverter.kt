/*
 * Interface for a pausable, suspend-started converter that delivers byte arrays through an
 * optional callback.
 */
package com.tortalix.libjsbridge.model

interface IPcmConverter {
        suspend fun start()
        fun stop()
        fun pause()
        fun resume()
        /**
         * Default body nulls the callback, so later data reaches no listener.
         */
        fun clearBack(){
            pcmCallBack = null
        }
        fun recordData(byteArray: ByteArray, type: Int = 0)

        var pcmCallBack: ((ByteArray) -> Unit)?
    }
