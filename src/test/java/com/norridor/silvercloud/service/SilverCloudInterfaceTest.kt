/*
 * Checks that the service built by create() returns a loginUser call without failing.
 */
package com.norridor.silvercloud.service

import org.junit.Assert.assertNotNull
import org.junit.Test

class SilverCloudInterfaceTest {
    @Test
    fun theServiceCanBuildTheLoginCallThatParsesALoginResponse() {
        assertNotNull(SilverCloudInterface.create().loginUser("cmd"))
    }
}
