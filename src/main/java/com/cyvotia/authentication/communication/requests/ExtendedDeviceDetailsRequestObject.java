/*
 * Builds a device-details request body that adds a push-notification block and the SDK version to
 * what the parent class gathers from the context. Gson's SerializedName annotations set the JSON
 * keys, so the nested object is written under "pushNotificationDetails" with "token" and
 * "isSandbox" entries.
 */
package com.cyvotia.authentication.communication.requests;

import android.content.Context;

import com.cyvotia.core.BuildConfig;
import com.google.gson.annotations.SerializedName;

public class ExtendedDeviceDetailsRequestObject extends DeviceDetailsRequestObject {

    @SerializedName("pushNotificationDetails")
    private PushNotificationDetailsRequestObject mPushNotificationDetails;

    @SerializedName("copilotSdkVersion")
    private String mCopilotSdkVersion;

    public ExtendedDeviceDetailsRequestObject(Context context, String pushNotificationToken, boolean isSandBoxPush) {
        super(context);
        mPushNotificationDetails = new PushNotificationDetailsRequestObject(pushNotificationToken, isSandBoxPush);
        // The version comes from the compile-time constant in BuildConfig rather than from the
        // context.
        mCopilotSdkVersion = BuildConfig.COPILOT_SDK_VERSION;
    }

    private static class PushNotificationDetailsRequestObject {
        @SerializedName("token")
        private String mPushNotificationToken;
        @SerializedName("isSandbox")
        private boolean mIsSandBoxPush = false;

        PushNotificationDetailsRequestObject(String pushNotificationToken, boolean isSandBoxPush) {
            mPushNotificationToken = pushNotificationToken;
            mIsSandBoxPush = isSandBoxPush;
        }
    }
}
