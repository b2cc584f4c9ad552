/*
 * Runs the messaging service under Robolectric. A received notification message must post one
 * notification that carries its title and body. A new push token must be sent in the next login
 * request. closeAll runs after each test, so one test's state does not reach the next.
 */
package com.norridor.silvercloud.service

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.norridor.silvercloud.AppTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SilverCloudMessagingTest {
    @After fun tearDown() = AppTestSupport.closeAll()

    @Test
    fun aReceivedMessageIsShownWithItsTitleAndBody() {
        val service = Robolectric.setupService(SilverCloudMessaging::class.java)
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            // Keys under gcm.n. make up the RemoteMessage's notification part, which carries the
            // title and body used below.
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Low battery")
            putString("gcm.n.body", "Blue Van is at 15%")
        }))
        val manager = ApplicationProvider.getApplicationContext<android.app.Application>().getSystemService(NotificationManager::class.java)
        // single() fails if the service posted no notification or more than one.
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("Low battery", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Blue Van is at 15%", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("123", shown.channelId)
    }

    @Test
    fun aNewTokenIsStoredAndTheNextLoginSendsIt() {
        val gateway = AppTestSupport.gateway()
        // The token is handed to the service before logging in. logIn then sends activate/Login,
        // and the gateway keeps that request's JSON body for the check below.
        Robolectric.setupService(SilverCloudMessaging::class.java).onNewToken("token-1")
        AppTestSupport.logIn("jsample", "Tracker2024")
        // Exactly one login request is expected, and its pushtoken field must carry the token from
        // onNewToken.
        assertEquals("token-1", gateway.requests("activate/Login").single().get("pushtoken").asString)
    }
}
