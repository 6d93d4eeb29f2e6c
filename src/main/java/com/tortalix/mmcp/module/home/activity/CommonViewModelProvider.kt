/*
 * Lazily resolves the shared CommonViewModel through Koin and keeps it in the activity's
 * ViewModelStore, so repeated calls return the same instance.
 */
package com.tortalix.mmcp.module.home.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import com.tortalix.libmmcpcommon.model.CommonViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

internal class CommonViewModelProvider(
    private val activity: ComponentActivity,
    private val qualifier: Qualifier?,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<ViewModel> {
    @OptIn(KoinInternalApi::class)
    override fun invoke(): ViewModel {
        val store = activity.viewModelStore
        // A null producer falls back to the activity's default creation extras.
        val extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
        val scope = activity.getKoinScope()
        // The parameters lambda is passed on uninvoked, so Koin evaluates it only if it has to
        // create the view model.
        val holder = parameters
        return resolveViewModel(
            CommonViewModel::class,
            store,
            extras = extras,
            qualifier = qualifier,
            scope = scope,
            parameters = holder,
        )
    }
}
