/*
 * Lazily obtains a MainTabViewModel from Koin, placing it in the store of the owner supplied by
 * ownerProducer. Owner, extras and scope are all resolved only when invoke runs.
 */
package com.tortalix.mmcp.module.home.fragment

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.tortalix.mmcp.module.home.model.MainTabViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

internal class MainTabViewModelProducer2(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: ParametersDefinition?
) : () -> MainTabViewModel {
    override fun invoke(): MainTabViewModel {
        val owner = ownerProducer()
        val viewModelStore = owner.viewModelStore
        // Example: with ActivityOwnerProducer1 and no extrasProducer, the owner is the host
        // activity, so that activity's default extras are used rather than the fragment's.
        val defaultExtras: CreationExtras =
            extrasProducer?.invoke() ?: (owner as? ComponentActivity)?.defaultViewModelCreationExtras ?: fragment.defaultViewModelCreationExtras
        // Qualifier and parameters pass through unchanged to pick and build the Koin definition.
        return resolveViewModel(MainTabViewModel::class, viewModelStore, null, defaultExtras, qualifier, fragment.getKoinScope(), parameters)
    }
}
