/*
 * Describes the form-encoded endpoints of one gateway service. Each endpoint takes a single "cmd"
 * field and answers with text, except one login variant whose reply is parsed into a
 * LoginResponse. The create factory pairs these declarations with converters and an RxJava
 * adapter, so both the Observable and the Call return types work.
 */
package com.norridor.silvercloud.service

import com.google.gson.GsonBuilder
import com.norridor.silvercloud.service.response.LoginResponse
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

const val BASE_URL = "https://gateway.tracker.example/tmmgw/tmmgw.asmx/"

interface SilverCloudInterface {
    /**
     * Returns an Observable through the RxJava2 adapter, and Gson parses the body into
     * LoginResponse.
     */
    @FormUrlEncoded
    @POST("Validate")
    fun loginUser(@Field("cmd") cmd: String): Observable<LoginResponse>

    /**
     * Posts to the same Validate path as loginUser but keeps the reply as an unparsed String.
     */
    @FormUrlEncoded
    @POST("Validate")
    fun loginUserAsText(@Field("cmd") cmd: String): Call<String>

    @FormUrlEncoded
    @POST("List")
    fun retrieveDevices(@Field("cmd") cmd: String): Call<String>

    @FormUrlEncoded
    @POST("PollByFilter")
    fun retrieveDevice(@Field("cmd") cmd: String): Call<String>

    @FormUrlEncoded
    @POST("InstantGeofence")
    fun instantGeoFence(@Field("cmd") cmd: String): Call<String>

    @FormUrlEncoded
    @POST("History")
    fun history(@Field("cmd") cmd: String): Call<String>

    @FormUrlEncoded
    @POST("Renewal")
    fun getPaymentIdx(@Field("cmd") cmd: String): Call<String>

    @FormUrlEncoded
    @POST("InstantSharespot")
    fun shareSpot(@Field("cmd") cmd: String): Call<String>

    @FormUrlEncoded
    @POST("LEDOn")
    fun sendLEDOn(@Field("cmd") cmd: String): Call<String>

    @FormUrlEncoded
    @POST("LEDOff")
    fun sendLEDOff(@Field("cmd") cmd: String): Call<String>

    companion object {
        fun create(): SilverCloudInterface {
            val httpClient = OkHttpClient().newBuilder()
                .connectTimeout(600, TimeUnit.SECONDS)
                .readTimeout(600, TimeUnit.SECONDS)
                .build()

            val gson = GsonBuilder()
                .setLenient()
                .create()

            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient)
                .baseUrl(BASE_URL)
                .build()

            return retrofit.create(SilverCloudInterface::class.java)
        }
    }
}
