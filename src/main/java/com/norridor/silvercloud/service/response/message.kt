/*
 * Pairs a nullable resultCode with nullable text, so either may be absent.
 */
package com.norridor.silvercloud.service.response

data class message(
    val resultCode: String?,
    val text: String?
)
