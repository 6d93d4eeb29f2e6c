/*
 * Lazily builds a CommonViewModel through Koin. invoke asks ownerProducer for the store owner,
 * reads its viewModelStore, picks creation extras, and then hands everything to resolveViewModel
 * with the fragment's Koin scope. When paired with CommonOwnerProvider, the owner is the host
 * activity, so fragments of that activity resolve against the same store.
 */
package com.tortalix.mmcp.module.home.fragment

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import com.tortalix.libmmcpcommon.model.CommonViewModel

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

class CommonModelFactory(
    private val fragment: Fragment,
    private val qualifier : Qualifier?,
    private val ownerProducer : () -> ViewModelStoreOwner,
    private val extrasProducer : (() -> CreationExtras)?,
    private val parameters : (() -> ParametersHolder)?,
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        fun ComponentActivity.extrasProducer() : CreationExtras{
            return this.defaultViewModelCreationExtras
        }
        fun Fragment.extrasProducer() : CreationExtras{
            return this.defaultViewModelCreationExtras
        }
        val owner = ownerProducer()
        val store = owner.viewModelStore
        // Extras given by the caller win. Otherwise an owner that is a ComponentActivity supplies
        // its own default extras, and any other owner falls back to the fragment's defaults.
        val defaultExtras = extrasProducer?.invoke() ?: owner.let {
            if (it is ComponentActivity)
                it.extrasProducer()
            else
                fragment.extrasProducer()
        }
        return resolveViewModel(
            CommonViewModel::class,
            store, extras = defaultExtras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parameters
        )
    }
}
