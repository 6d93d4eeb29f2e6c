/*
 * Resolves the MainTabViewModel through Koin for one activity, as a no-argument function that a
 * lazy delegate can call when the view model is first needed.
 */
package com.tortalix.mmcp.module.home.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import com.tortalix.mmcp.module.home.model.MainTabViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

class MainTabViewModelProvider(
    private val activity: ComponentActivity,
    private val qualifier: Qualifier?,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> MainTabViewModel {
    override fun invoke(): MainTabViewModel {
        // No key is passed, so lookup relies on the class; parameters are forwarded unevaluated,
        // and creation extras fall back to the activity's defaults when no producer is given.
        return resolveViewModel(
            MainTabViewModel::class,
            activity.viewModelStore,
            null,
            extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras,
            qualifier,
            scope = activity.getKoinScope(),
            parameters = parameters
        )
    }
}
