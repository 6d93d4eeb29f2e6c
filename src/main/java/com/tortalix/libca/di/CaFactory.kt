package com.tortalix.libca.di

import com.tortalix.libca.provider.BjCaProvider

class CaFactory {

    /**
     * Created on first use and shared, so every call returns the same instance.
     */
    private val bjCaProvider : BjCaProvider by lazy {
        BjCaProvider()
    }


    // Only one provider type exists, so every type maps to the BJCA provider
    fun getCaProvider(caProviderType: CaProviderType): ICA {
        return bjCaProvider
    }
}
