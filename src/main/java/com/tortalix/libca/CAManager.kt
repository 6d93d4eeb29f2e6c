package com.tortalix.libca

import android.content.Context
import com.tortalix.libca.di.CaFactory
import com.tortalix.libca.di.CaProviderType
import com.tortalix.libca.di.ICA

/**
 * Entry to the CA providers: the context they work with (set by the screen that uses them) and
 * one shared factory.
 */
object CAManager {

    lateinit var context: Context

    private val caFactory: CaFactory by lazy { createCaFactory() }

    fun initContext(ctx: Context) {
        context = ctx
    }

    fun getCaProvider(type: CaProviderType = CaProviderType.BJ_CA): ICA = caFactory.getCaProvider(type)

    @JvmStatic
    fun createCaFactory(): CaFactory = CaFactory()
}
