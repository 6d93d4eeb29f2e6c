/*
 * Builds or fetches a MainViewModel through Koin on each invocation, combining the store of the
 * supplied owner, creation extras and the fragment's Koin scope.
 */
package com.tortalix.mmcp.module.home.fragment

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.tortalix.mmcp.module.home.model.MainViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.koin.viewmodel.resolveViewModel

/**
 * Resolves the activity-scoped MainViewModel through the fragment's Koin scope.
 */
@OptIn(KoinInternalApi::class)
public class MainViewModelProvider(
  private val fragment: Fragment,
  private val qualifier: Qualifier?,
  private val ownerProducer: Function0<ViewModelStoreOwner>,
  private val extrasProducer: Function0<CreationExtras>?,
  private val parameters: Function0<ParametersHolder>?
) : Function0<ViewModel?> {
  override operator fun invoke(): ViewModel {
    val owner: ViewModelStoreOwner = ownerProducer()
    val store: ViewModelStore = owner.viewModelStore
    // With no explicit producer, an owner that is a ComponentActivity supplies its own defaults;
    // any other owner falls back to the fragment's.
    val extras: CreationExtras = extrasProducer?.invoke()
        ?: ((owner as? ComponentActivity)?.defaultViewModelCreationExtras
        ?: fragment.defaultViewModelCreationExtras)
    val scope: Scope = fragment.getKoinScope()
    // The qualifier and parameters pass through unchanged; parameters only matter when the store
    // does not already hold a model.
    return resolveViewModel(MainViewModel::class, store, null, extras, qualifier, scope, parameters)
  }
}
