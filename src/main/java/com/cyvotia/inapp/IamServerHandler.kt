/*
 * Uses one OkHttpClient and one Gson: each fetch builds a URL from the base URL, runs a blocking
 * call and parses the body with Gson. Eviction reports are queued on a single background thread,
 * and a failure there is only logged. The authorization type is volatile and read on every
 * request, so setAuthorizationType affects calls that start after it; until it is set, requests
 * carry no Authorization header.
 */
package com.cyvotia.inapp

import com.cyvotia.core.TokenProviderContainer
import com.cyvotia.inapp.network.mappers.AuthorizationType
import com.cyvotia.inapp.network.responses.InAppConfigurationResponse
import com.cyvotia.inapp.network.responses.InAppMessageTriggerResponse
import com.cyvotia.inapp.network.responses.InAppMessagesResponse
import com.cyvotia.inapp.utils.InappLog
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.IOException
import java.util.concurrent.Executors
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * The SDK's server at the configured base URL: GET inapp/configuration?appVersion=..,
 * GET inapp/messages, POST inapp/messages/{id}/evicted and GET inapp/messages/{id}/assets/{file}.
 * Each request carries the Authorization header of the configured authorization type. The fetches
 * block: callers run them off the main thread.
 */
class IamServerHandler(private val baseUrl: String, tokenProviderContainer: TokenProviderContainer) {
    private val client = OkHttpClient()
    /**
     * Trigger responses are parsed through the registered type adapter factory.
     */
    private val gson: Gson = GsonBuilder().registerTypeAdapterFactory(InAppMessageTriggerResponse.typeFactory).create()
    /**
     * One thread runs the reports in the order they are submitted, so eviction reports never
     * overlap.
     */
    private val reportingThread = Executors.newSingleThreadExecutor()

    @Volatile
    private var authorizationType: AuthorizationType? = null

    fun setAuthorizationType(authorizationType: AuthorizationType) {
        this.authorizationType = authorizationType
    }

    fun fetchConfiguration(appVersionName: String): InAppConfigurationResponse? {
        // The version name is URL-encoded, so "1.2 beta" becomes "1.2+beta"; the base URL needs a
        // trailing slash because paths are appended directly.
        val url = "${baseUrl}inapp/configuration?appVersion=${java.net.URLEncoder.encode(appVersionName, "UTF-8")}"
        // An empty body parses to null, hence the nullable return; a failed HTTP status surfaces
        // as an IOException from call.
        return gson.fromJson(String(call(url, null)), InAppConfigurationResponse::class.java)
    }

    fun fetchMessages(): InAppMessagesResponse? {
        return gson.fromJson(String(call("${baseUrl}inapp/messages", null)), InAppMessagesResponse::class.java)
    }

    /**
     * Tells the server, in the background, that the message was shown.
     */
    fun reportMessageEvicted(messageId: String) {
        reportingThread.execute {
            try {
                // Posts an empty JSON object; only an IOException is caught and logged.
                call("${baseUrl}inapp/messages/$messageId/evicted", "{}")
            } catch (e: IOException) {
                InappLog.error(InappLog.Source.Server, "Reporting message $messageId as evicted failed", e)
            }
        }
    }

    fun downloadAsset(messageId: String, assetFile: String): ByteArray {
        return call("${baseUrl}inapp/messages/$messageId/assets/$assetFile", null)
    }

    private fun call(url: String, postJson: String?): ByteArray {
        val request = Request.Builder().url(url)
        authorizationType?.authorizationHeader()?.let { request.header("Authorization", it) }
        // A body makes the request a POST; without one OkHttp sends a GET.
        postJson?.let { request.post(RequestBody.create(MediaType.parse("application/json"), it)) }
        // use closes the response even when the status check throws.
        client.newCall(request.build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $url")
            // A missing body yields an empty array, which the fetches then parse to null.
            return response.body()?.bytes() ?: ByteArray(0)
        }
    }
}
