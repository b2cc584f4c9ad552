/*
 * Declares a Retrofit client for a login endpoint under the activation base URL: the caller
 * supplies a ready-made RequestBody and gets the reply back as raw text.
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

const val ACTIVATE_BASE_URL = "https://gateway.tracker.example/activate/"
interface LoginInterface {
    /**
     * Resolves against ACTIVATE_BASE_URL, whose trailing slash makes "Login" append to the path
     * instead of replacing its last segment.
     */
    @POST("Login")
    fun loginUser(@Body req: RequestBody): Call<String>



    companion object {
        fun create() : LoginInterface {
            // Uses ten-minute connect and read timeouts, the same as the other service clients.
            val httpClient = OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(600, TimeUnit.SECONDS)
                .build()

            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(httpClient)
                .baseUrl(ACTIVATE_BASE_URL)
                .build()

            return retrofit.create(LoginInterface::class.java)
        }
    }
}
