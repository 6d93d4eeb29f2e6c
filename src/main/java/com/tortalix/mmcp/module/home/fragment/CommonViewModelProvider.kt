/*
 * Produces a CommonViewModel on demand by gathering a ViewModelStore, creation extras and the
 * fragment's Koin scope, then handing them to Koin's resolveViewModel. The owner producer is
 * called again on every invocation.
 */
package com.tortalix.mmcp.module.home.fragment

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.tortalix.libmmcpcommon.model.CommonViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.koin.viewmodel.resolveViewModel

/**
 * Resolves the activity-scoped CommonViewModel through the fragment's Koin scope.
 */
@OptIn(KoinInternalApi::class)
public class CommonViewModelProvider(
  private val fragment: Fragment,
  private val qualifier: Qualifier?,
  private val ownerProducer: Function0<ViewModelStoreOwner>,
  private val extrasProducer: Function0<CreationExtras>?,
  private val parameters: Function0<ParametersHolder>?
) : Function0<ViewModel?> {
  public override operator fun invoke(): ViewModel {
    // The owner's store sets the instance's lifetime: asking the same store again returns the
    // model it already holds.
    val owner: ViewModelStoreOwner = ownerProducer()
    val store: ViewModelStore = owner.viewModelStore
    // Extras come from the explicit producer first, then from the owner's defaults if it is a
    // ComponentActivity, and otherwise from the fragment's defaults.
    val extras: CreationExtras = extrasProducer?.invoke()
        ?: ((owner as? ComponentActivity)?.defaultViewModelCreationExtras
        ?: fragment.defaultViewModelCreationExtras)
    val scope: Scope = fragment.getKoinScope()
    return resolveViewModel(CommonViewModel::class, store, null, extras, qualifier, scope, parameters)
  }
}
