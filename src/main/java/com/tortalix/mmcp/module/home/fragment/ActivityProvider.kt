/*
 * Lazily yields the fragment's activity each time it is invoked.
 */
package com.tortalix.mmcp.module.home.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

public class ActivityProvider(private val fragment: Fragment) : Function0<FragmentActivity> {
  override operator fun invoke(): FragmentActivity {
    // Fails with IllegalStateException if the fragment has no activity yet.
    return fragment.requireActivity()
  }
}
