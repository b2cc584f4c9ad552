/*
 * Strips an XML declaration and the tracker service's string wrapper tags, leaving the wrapped
 * text.
 */
package com.norridor.silvercloud.util

fun String.removeXML(): String {
    val nonXMLString = this.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "")
    return nonXMLString.replace("<string xmlns=\"http://www.tracker-service.example/webservices/\">", "").replace("</string>", "")
}
