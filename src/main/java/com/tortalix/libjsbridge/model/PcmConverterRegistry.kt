/*
 * Holds one process-wide IPcmConverter slot; register overwrites it, and passing null clears it.
 */
package com.tortalix.libjsbridge.model

object PcmConverterRegistry {
    private var iPcmConverter: IPcmConverter? = null

    fun register(converter: IPcmConverter?) {
        this.iPcmConverter = converter
    }

    val converter: IPcmConverter?
        get() = iPcmConverter
}
