/*
 * Resolves MainTabViewModel through Koin in the activity's scope and keeps it in the activity's
 * ViewModelStore, so every call after the first returns the stored instance.
 */
package com.tortalix.mmcp.module.home.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import com.tortalix.mmcp.module.home.model.MainTabViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

internal class MainTabViewModelProvider(
    private val activity: ComponentActivity,
    private val qualifier: Qualifier?,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<ViewModel> {
    @OptIn(KoinInternalApi::class)
    override fun invoke(): ViewModel {
        val store = activity.viewModelStore
        // Caller-supplied extras win; without a producer the activity's defaults are used.
        val extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
        val scope = activity.getKoinScope()
        // Handed over as a lambda, not a holder, so parameters are built only when Koin actually
        // constructs the view model.
        val holder = parameters
        return resolveViewModel(
            MainTabViewModel::class,
            store,
            extras = extras,
            qualifier = qualifier,
            scope = scope,
            parameters = holder,
        )
    }
}
