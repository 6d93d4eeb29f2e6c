package com.tortalix.mmcp.app

import org.koin.core.context.stopKoin
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * On a device App.onCreate starts Koin once per process; Robolectric creates the Application again for every
 * test in one process, so the Koin that the last test's App started is stopped before the next App is made.
 */
class KoinPerTest : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        stopKoin()
    }
}
