/*
 * Supplies the fragment's host activity as a zero-argument function.
 */
package com.tortalix.mmcp.module.home.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

public class ActivityHostProvider(private val fragment: Fragment) : Function0<FragmentActivity>
    {
  public override operator fun invoke(): FragmentActivity {
    // Throws IllegalStateException when invoked while the fragment is detached.
    return fragment.requireActivity()
  }
}
