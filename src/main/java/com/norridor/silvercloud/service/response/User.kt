/*
 * Immutable data class carrying usr, pwd, accnttype, first, last and email.
 */
package com.norridor.silvercloud.service.response

data class User(
    val usr: String,
    val pwd: String,
    val accnttype: Int,
    val first: String,
    val last: String,
    val email: String
)
