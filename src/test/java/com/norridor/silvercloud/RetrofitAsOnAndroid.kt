package com.norridor.silvercloud

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Test environment (registered in META-INF/services): Retrofit picks its platform once, by
 * java.vm.name, and only on Android ("Dalvik") hands call results to the main thread, as the app's
 * callbacks expect. The JVM under Robolectric is not Dalvik, so this has Retrofit take its Android
 * platform before the app first uses it.
 */
class RetrofitAsOnAndroid : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform", true, Thread.currentThread().contextClassLoader)
        } finally {
            System.setProperty("java.vm.name", vm)
        }
    }
}
