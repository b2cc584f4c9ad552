/*
 * Checks that removeXML strips the XML declaration and the enclosing string element, leaving only
 * the JSON text between them.
 */
package com.norridor.silvercloud.util

import org.junit.Assert.assertEquals
import org.junit.Test

class UtilsTest {
    @Test
    fun removeXMLLeavesTheJsonInsideTheServiceStringElement() {
        val reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
            "<string xmlns=\"http://www.tracker-service.example/webservices/\">{\"Status\":\"ok\"}</string>"
        assertEquals("{\"Status\":\"ok\"}", reply.removeXML())
    }
}
