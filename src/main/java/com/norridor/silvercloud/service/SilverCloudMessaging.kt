/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message is shown as a notification
 * built from its title and body, and each new registration token is saved in AppPreferences.
 */
package com.norridor.silvercloud.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.norridor.silvercloud.R
import com.norridor.silvercloud.util.AppPreferences

class SilverCloudMessaging: FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = NotificationCompat.Builder(applicationContext)
            .setSmallIcon(R.mipmap.notification)
            .setContentTitle(remoteMessage.notification?.title)
            .setContentText(remoteMessage.notification?.body)
            .setOngoing(true)
            .setChannelId("123")

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel id must match the builder's setChannelId. Creating the same channel
            // again on each message leaves the existing one in place.
            val notificationChannel = NotificationChannel("123", "my_channel", NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.enableLights(true)
            notificationChannel.setShowBadge(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // The fixed id of 1 means each new message replaces the previous notification instead of
        // adding another one.
        notificationManager.notify(1, builder.build())
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        AppPreferences.init(this)
        // The trackingService interceptor reads this stored token and sends it as the ClientId
        // header.
        AppPreferences.pushToken = token
    }
}
