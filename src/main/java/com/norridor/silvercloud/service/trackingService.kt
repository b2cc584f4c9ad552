/*
 * Declares a Retrofit client for the tracking gateway, where each endpoint takes a caller-built
 * RequestBody and returns the raw reply as a String. Every request passes through an interceptor
 * that attaches the stored push token as a ClientId header, so the header carries whatever
 * onNewToken last saved.
 */
package com.norridor.silvercloud.service

import java.io.IOException
import java.util.concurrent.TimeUnit
import com.norridor.silvercloud.util.AppPreferences
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

const val TRACK_BASE_URL = "https://gateway.tracker.example/track/"
interface trackingService {
    /**
     * Paths resolve relative to TRACK_BASE_URL, whose trailing slash keeps the "track" segment in
     * every request URL.
     */
    @POST("MyDevices")
    fun mydevices(
        @Body req: RequestBody
    ): Call<String>

    @POST("GetUserSettings")
    fun getusersettings(
        @Body req: RequestBody
    ): Call<String>

    @POST("PollByFilter")
    fun PollByFilter(
        @Body req: RequestBody
    ): Call<String>

    @POST("InstantFence")
    fun InstantFence(
        @Body req: RequestBody
    ): Call<String>

    @POST("History")
    fun history(
        @Body req: RequestBody
    ): Call<String>

    @POST("Renewal")
    fun renewal(
        @Body req: RequestBody
    ): Call<String>

    @POST("InstantSharespot")
    fun sharespot(
        @Body req: RequestBody
    ): Call<String>

    @POST("LEDOn")
    fun LedOn(
        @Body req: RequestBody
    ): Call<String>

    @POST("LEDOff")
    fun LedOff(
        @Body req: RequestBody
    ): Call<String>
    

    companion object {
        fun create(): trackingService {

            val httpClient = OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(600, TimeUnit.SECONDS)
                .addInterceptor(object : Interceptor {
                    @Throws(IOException::class)
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val original: Request = chain.request()
                        val request: Request = original.newBuilder()
                            .addHeader("ClientId", AppPreferences.pushToken)
                            .build()
                        // proceed hands the rebuilt request on to the rest of the chain and leaves
                        // the original request unchanged.
                        return chain.proceed(request)
                    }
                })
                .build()

            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(httpClient)
                .baseUrl(TRACK_BASE_URL)
                .build()

            return retrofit.create(trackingService::class.java)
        }
    }
}
