/*
 * Resolves AgoraModel through Koin in whichever ViewModelStore the owner producer returns, so with
 * ActivityOwnerProducer the model lives in the activity's store and a second call on that store
 * gets the same instance. The qualifier and parameters pass straight to Koin, and the fragment's
 * Koin scope supplies the dependencies.
 */
package com.tortalix.mmcp.module.agora.fragment

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.tortalix.mmcp.module.agora.model.AgoraModel
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

class ActivityViewModelProducer(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> AgoraModel {
    /**
     * resolveViewModel is marked as Koin internal API, hence the opt-in.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): AgoraModel {
        val owner = ownerProducer()
        val store = owner.viewModelStore
        // Default extras are only looked up when the producer gives none
        val extras = extrasProducer?.invoke() ?: if (owner is ComponentActivity) {
            // Only ComponentActivity exposes its own default extras; any other owner borrows the
            // fragment's.
            owner.defaultViewModelCreationExtras
        } else {
            fragment.defaultViewModelCreationExtras
        }
        return resolveViewModel(
            AgoraModel::class,
            store,
            extras = extras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parameters
        )
    }
}
