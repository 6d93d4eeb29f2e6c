package com.tortalix.mmcp.app

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType

/**
 * The tests run with native graphics (robolectric.properties). There Robolectric closes the file that
 * BitmapFactory.decodeFile read through an interceptor that reflects into java.io.FileDescriptor, which the JVM
 * allows only with java.io opened to it; this opens java.io to the test's classes once per process.
 */
class OpenJavaIo : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() = Unit

    private companion object {
        init {
            val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
            val field = MethodHandles.Lookup::class.java.getDeclaredField("IMPL_LOOKUP")
            @Suppress("DEPRECATION")
            val lookup = unsafe.getObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field)) as MethodHandles.Lookup
            lookup.findVirtual(Module::class.java, "implAddOpens", MethodType.methodType(Void.TYPE, String::class.java))
                .invokeWithArguments(Any::class.java.module, "java.io")
        }
    }
}
