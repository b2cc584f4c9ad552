package com.cyvotia.authentication.communication.requests;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.SerializedName;

/**
 * The device details sent to the SDK's server. Gson writes each field under its SerializedName key.
 */
public class DeviceDetailsRequestObject {

    @SerializedName("osType")
    private String mOsType = "android";

    @SerializedName("osVersion")
    private String mOsVersion = Build.VERSION.RELEASE;

    @SerializedName("deviceModel")
    private String mDeviceModel = Build.MODEL;

    @SerializedName("appPackage")
    private String mAppPackage;

    public DeviceDetailsRequestObject(Context context) {
        mAppPackage = context.getPackageName();
    }
}
