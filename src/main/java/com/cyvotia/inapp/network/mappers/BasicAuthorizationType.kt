package com.cyvotia.inapp.network.mappers

import com.cyvotia.authentication.model.BasicAuthModel
import okhttp3.Credentials

/**
 * HTTP basic authorization with the session's user id; no header until the model is set.
 */
class BasicAuthorizationType : AuthorizationType {
    @Volatile
    private var basicAuthModel: BasicAuthModel? = null

    fun setBasicAuthModel(basicAuthModel: BasicAuthModel) {
        this.basicAuthModel = basicAuthModel
    }

    override fun authorizationHeader(): String? {
        return basicAuthModel?.let { Credentials.basic(it.userId, it.password ?: "") }
    }
}
