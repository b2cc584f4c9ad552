package com.cyvotia.inapp.network.mappers

/**
 * How requests to the SDK's server are authorized: the Authorization header, or null for none.
 */
interface AuthorizationType {
    fun authorizationHeader(): String?
}
