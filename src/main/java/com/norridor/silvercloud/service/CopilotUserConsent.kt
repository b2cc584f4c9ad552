/*
 * Declares a Retrofit client that posts a user-consent report to a fixed endpoint and returns the
 * raw reply as a String.
 */
package com.norridor.silvercloud.service

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

const val CONSENT_BASE_URL = "https://api.consent-report.example/v2/api/report/"
interface CopilotUserConsent {
    /**
     * Body {"consent_value": Boolean, "user_id": String}; the reply comes back as raw text.
     */
    @POST("userconsent")
    fun userconsent(@Body req: RequestBody): Call<String>

    companion object {
        fun create(): CopilotUserConsent {
            // Both timeouts are 600 seconds, so a stalled connect or read can each hold the call
            // for up to ten minutes.
            val httpClient = OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(600, TimeUnit.SECONDS)
                .build()

            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(httpClient)
                .baseUrl(CONSENT_BASE_URL)
                .build()

            // Each call to create builds its own OkHttpClient, so separate proxies do not share
            // connections.
            return retrofit.create(CopilotUserConsent::class.java)
        }
    }
}
