/*
 * Sends a history request for one device and publishes the outcome through state. retrieveHistory
 * rewrites the start and end dates for the stored timezone and builds a JSON body with the device
 * id and credentials. It posts the body through trackService, and the callback posts either
 * SUCCESS with the parsed positions or ERROR with the cause. Each call sends its own request, and
 * each request posts one value.
 */
package com.norridor.silvercloud.view.history

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.norridor.silvercloud.model.repo.DeviceRepository
import com.norridor.silvercloud.service.SilverCloudInterface
import com.norridor.silvercloud.service.response.HistoryResponse
import com.norridor.silvercloud.service.trackingService
import com.norridor.silvercloud.util.AppPreferences
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class HistoryViewModel(private val repository: DeviceRepository) : ViewModel() {

    private val silverCloudService: SilverCloudInterface by lazy {
        SilverCloudInterface.create()
    }
    /**
     * Built on first use.
     */
    private val trackService: trackingService by lazy {
        trackingService.create()
    }

    /**
     * Receives one value per request, posted from the callback thread; LiveData hands it to
     * observers on the main thread, and if two posts arrive before delivery, only the later one is
     * kept.
     */
    val state = MutableLiveData<HistoryUiState>()

    fun retrieveHistory(
        deviceId: String,
        userName: String,
        password: String,
        startDate: String,
        endDate: String,
        context: Context
    ) {
        val json = JSONObject()
        // This parser reads a date string as midnight in the stored zone. Start and end both use it.
        val sdfDeviceTimezone = SimpleDateFormat("MM/dd/yyyy")
        // A zone ID that TimeZone does not recognise gives GMT.
        sdfDeviceTimezone.timeZone = TimeZone.getTimeZone(AppPreferences.timezone)
        // If a conversion below throws, these stay empty and are sent empty.
        var start = ""
        var end = ""
        // Each date is read back in the stored zone and formatted in it, so the chosen day is sent
        try {
            val sdfCurrentTimezone = SimpleDateFormat("MM/dd/yyyy")
            val calendar = Calendar.getInstance()
            try {
                // If parsing fails, the calendar keeps the current time, so today is used.
                calendar.time = sdfCurrentTimezone.parse(startDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            val nextDate = sdfCurrentTimezone.format(calendar.time)
            val deviceDate = sdfDeviceTimezone.parse(nextDate)
            val formatDeviceTimezone = SimpleDateFormat("MM/dd/yyyy")
            formatDeviceTimezone.timeZone = TimeZone.getTimeZone(AppPreferences.timezone)

            start = formatDeviceTimezone.format(deviceDate)

        } catch (e: ParseException) {
            e.printStackTrace()
        }
        try {
            val sdfCurrentTimezone = SimpleDateFormat("MM/dd/yyyy")
            val calendar = Calendar.getInstance()
            try {
                calendar.time = sdfCurrentTimezone.parse(endDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            val nextDate = sdfCurrentTimezone.format(calendar.time)

            val deviceDate = sdfDeviceTimezone.parse(nextDate)
            val formatDeviceTimezone = SimpleDateFormat("MM/dd/yyyy")
            formatDeviceTimezone.timeZone = TimeZone.getTimeZone(AppPreferences.timezone)
            end = formatDeviceTimezone.format(deviceDate)
        } catch (e: ParseException) {

            e.printStackTrace()
        }
        json.put("clienttoken", "YOUR_CLIENT_TOKEN")
        json.put("deviceid", deviceId)
        json.put("username", userName)
        json.put("password", password)
        json.put("start", start)
        json.put("end", end)
        // Sent as a JSON body; the reply is read as a plain string.
        val data = RequestBody.create(MediaType.parse("application/json"), json.toString())
        trackService.history(data).enqueue(object : Callback<String> {

            override fun onFailure(call: Call<String>, error: Throwable) {
                state.postValue(HistoryUiState.error(error))
            }

            override fun onResponse(
                call: Call<String>,
                response: Response<String>
            ) {

                // Other status codes reach observers as ERROR, as a reply that does not parse does.
                if (response.isSuccessful) {
                    try {
                        var responseBody = response.body()
                        // A null or non-JSON body makes JSONObject throw, which the catch reports
                        // as ERROR.
                        val jsonObject = JSONObject(responseBody)
                        // getString returns the devicedetails value as JSON text. Wrapping it as a
                        // positions field lets Gson fill HistoryResponse.positions; a missing
                        // field throws and becomes ERROR.
                        responseBody =
                            " {\"positions\":" + jsonObject.getString("devicedetails") + "}"
                        val gson = Gson()
                        val historyResponse =
                            gson.fromJson(responseBody, HistoryResponse::class.java)
                        state.postValue(HistoryUiState.success(historyResponse.positions))
                    } catch (error: Exception) {
                        state.postValue(HistoryUiState.error(error))
                    }
                } else {
                    state.postValue(HistoryUiState.error(HttpException(response)))
                }
            }


        })

    }
}
