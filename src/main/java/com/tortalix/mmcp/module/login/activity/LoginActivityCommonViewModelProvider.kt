/*
 * Resolves the shared CommonViewModel for the login activity through Koin, bound to the activity's
 * ViewModelStore. The constructor only stores its arguments, and nothing is resolved until invoke
 * runs.
 */
package com.tortalix.mmcp.module.login.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import com.tortalix.libmmcpcommon.model.CommonViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

/**
 * Being a Function0, an instance can serve as the initializer of a lazy delegate.
 */
internal class LoginActivityCommonViewModelProvider : Function0<CommonViewModel> {
    private val activity: ComponentActivity
    private val qualifier: Qualifier?
    private val extrasProducer: Function0<CreationExtras?>?
    private val parameters: Function0<ParametersHolder>?

    constructor(
        activity: ComponentActivity,
        qualifier: Qualifier?,
        extrasProducer: Function0<CreationExtras?>?,
        parameters: Function0<ParametersHolder>?
    ) {
        this.activity = activity
        this.qualifier = qualifier
        this.extrasProducer = extrasProducer
        this.parameters = parameters
    }

    override fun invoke(): CommonViewModel {
        val viewModelStore = activity.viewModelStore
        // Caller-supplied extras win; when there is no producer or it returns null, the activity's
        // default creation extras are used.
        val extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
        // The store and the Koin scope are read at call time, so constructing the provider touches
        // neither.
        val scope = activity.getKoinScope()
        // Qualifier and parameters pass through unchanged and select which definition and
        // arguments Koin uses.
        return resolveViewModel(
            CommonViewModel::class,
            viewModelStore,
            extras = extras, qualifier = qualifier, scope = scope, parameters = parameters
        )
    }
}
