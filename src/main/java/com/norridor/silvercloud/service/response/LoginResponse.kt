/*
 * Pairs a nullable message with nullable customer details, so either one may be absent.
 */
package com.norridor.silvercloud.service.response

data class LoginResponse(val message: message?, val CustomerDetails: CustomerDetails?)
