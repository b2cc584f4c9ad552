/*
 * Keeps a device list screen in step with a local store and the tracking service. getDevices and
 * searchDevices read from DeviceRepository on an io thread and publish the rows as DeviceUiState
 * values on the state LiveData. fetchDevices posts the login fields as JSON and reshapes the
 * devicedetails reply into a DeviceResponse. It then rewrites the status text of never-reported
 * devices, replaces every stored device off the main thread, and calls getDevices so observers get
 * the new list. The Rx subscriptions live in mCompositeDisposable until onCleared.
 */
package com.norridor.silvercloud.view.deviceList

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.norridor.silvercloud.model.model.Device
import com.norridor.silvercloud.model.repo.DeviceRepository
import com.norridor.silvercloud.model.repo.InstantLocationRepository
import com.norridor.silvercloud.service.SilverCloudInterface
import com.norridor.silvercloud.service.response.DeviceResponse
import com.norridor.silvercloud.service.trackingService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import org.jetbrains.anko.doAsync
import org.json.JSONObject

import retrofit2.Call

class DeviceViewModel(
    private val repository: DeviceRepository,
    private val instantLocationRepository: InstantLocationRepository
) : ViewModel() {

    /**
     * Built on first access, so the client is only created once a method uses it; trackService
     * follows the same rule.
     */
    private val silverCloudService: SilverCloudInterface by lazy {
        SilverCloudInterface.create()
    }
    private val trackService: trackingService by lazy {
        trackingService.create()
    }

    /**
     * Observers get a success, search or clear state; postValue lets the background callers update
     * it.
     */
    val state: MutableLiveData<DeviceUiState> = MutableLiveData()
    /**
     * Holds the subscriptions from getDevices and searchDevices; clear disposes them but leaves
     * the container usable.
     */
    var mCompositeDisposable = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        mCompositeDisposable.clear()
    }

    /**
     * Inserts one device at a time in list order; an empty list writes nothing.
     */
    fun insertDeviceList(devices: List<Device>) {
        for (device in devices) {
            repository.insertDevice(device)
        }
    }

    /**
     * The query runs on the io scheduler and the result is delivered on the main thread as a
     * success state. Errors are dropped, so state keeps its last value.
     */
    fun getDevices() {
        val disposable: Disposable = repository.retrieveDevices().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(

                { result ->
                    print("result")
                    state.postValue(DeviceUiState.success(result))
                },
                { error ->
                    print("error")

                }
            )
        mCompositeDisposable.add(disposable)
    }

    fun clearList() {
        // Only changes what observers see; the stored devices stay in the repository.
        state.postValue(DeviceUiState.clear())
    }

    fun searchDevices(key: String) {
        // Works like getDevices but posts a search state, so observers can tell a filtered list
        // from the full one.
        val disposable: Disposable = repository.searchDevices(key).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(

                { result ->
                    print("result")
                    state.postValue(DeviceUiState.search(result))
                },
                { error ->
                    print("error")
                }
            )
        mCompositeDisposable.add(disposable)
    }

    /**
     * Sends the credentials with a fixed client token. enqueue is asynchronous, so this returns
     * before any stored data or state changes.
     */
    fun fetchDevices(userName: String, password: String) {

        val jsonObject = JSONObject()
        jsonObject.put("clienttoken", "YOUR_CLIENT_TOKEN")
        jsonObject.put("username", userName)
        jsonObject.put("password", password)
        val body = RequestBody.create(
            MediaType.parse("application/json"),
            jsonObject.toString()
        )

        trackService.mydevices(
            body
        ).enqueue(object : retrofit2.Callback<String> {

            override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {

                val responseBody = response.body()
                // A non-success response, or a reply that does not parse, leaves the stored list
                // and the UI state unchanged.
                if (response.isSuccessful) try {
                    val responseJson = JSONObject(responseBody)
                    // Wrap the device details so Gson can map them onto DeviceResponse
                    val devicesJson =
                        " {\"devices\":" + responseJson.getString("devicedetails") + "}"

                    // Gson fills DeviceResponse from the wrapped object; a devicedetails of
                    // [{...}] becomes {"devices":[{...}]}.
                    val result = Gson().fromJson(devicesJson, DeviceResponse::class.java)
                    try {
                        // Never-reported devices get a setup hint chosen by their ID prefix
                        for (device in result.devices)
                            // Case-insensitive match; a null lastlocation is skipped. A null devices
                            // list throws here and is caught.
                            if (device.lastlocation?.contains("Never Reported", true) == true) {
                                device.lastlocation = "Device Active"


                                // Uses only the first five characters of the ID (fewer when the ID
                                // is shorter).
                                if (!device.deviceId.take(5).contains("88807")
                                    && !device.deviceId.take(5).contains("88808")
                                    && !device.deviceId.take(5).contains("88812")
                                    && !device.deviceId.take(5).contains("88816")
                                    && !device.deviceId.take(5).contains("88826")
                                    && !device.deviceId.take(5).contains("88877")
                                ) {
                                    device.lastlocation += "\nTurn Device On and Take it Outside"

                                } else {
                                    device.lastlocation += "\nPlug Device into the OBD Port of the Vehicle"

                                }

                            }
                    } catch (e: Exception) {
                    }


                    // Deleting before inserting drops devices that are missing from the reply, and
                    // a null list empties the store.
                    doAsync {

                        if (result.devices == null) {

                            repository.deleteAll()
                        } else {

                            repository.deleteAll()
                            insertDeviceList(result.devices)
                        }

                        // Runs after the writes, so the success state it posts reflects the
                        // replaced rows.
                        getDevices()
                    }
                    print("..")
                } catch (e: Exception) {
                }
            }

            // A network failure leaves both the store and state as they were.
            override fun onFailure(call: Call<String>, t: Throwable) {

            }
        })
    }
}
