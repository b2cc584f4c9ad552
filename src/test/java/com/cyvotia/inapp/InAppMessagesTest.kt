/*
 * Robolectric tests that run the in-app messaging SDK as the app's Application starts it, against
 * SdkServer. They check what reaches analytics, which requests the server receives, and which
 * dialogs and activity starts follow. @Before resets the SDK singleton, reruns the Application's
 * onCreate, and marks the process as started. It then installs a recording event-log provider and
 * sets a 50 ms message poll. Helpers start sessions, log events and filter recorded reports. await
 * sleeps and drains the main looper in turns, so work the SDK posts to the UI thread can run while
 * the test waits.
 */
package com.cyvotia.inapp

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.cyvotia.analytics.AnalyticsEventsManager
import com.cyvotia.analytics.CustomAnalyticsEvent
import com.cyvotia.analytics.SimpleBaseEventLogProvider
import com.cyvotia.core.Copilot
import com.cyvotia.core.R
import com.norridor.silvercloud.SilverCloudApplication
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.SdkServer

/** The SDK as the app starts it (SilverCloudApplication), against the SDK server stand-in. */
@RunWith(RobolectricTestRunner::class)
class InAppMessagesTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own server and its own list
     * of reports.
     */
    private val server = SdkServer.start()
    /**
     * A thread-safe list, because the provider can append while the test thread filters it.
     */
    private val reported = CopyOnWriteArrayList<Map<String, String>>()
    private lateinit var activity: Activity

    @Before
    fun startApp() {
        // Robolectric keeps statics between tests: let this test's Application build the SDK anew.
        Copilot::class.java.getDeclaredField("msInstance").apply { isAccessible = true }.set(null, null)
        ApplicationProvider.getApplicationContext<SilverCloudApplication>().onCreate()
        // No <provider> starts under Robolectric: the process is in the foreground, as
        // ProcessLifecycleOwner would tell once its initializer ran (its state outlives each test).
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)
        // The app hands setup no provider; this one records what reaches the providers.
        AnalyticsEventsManager.getInstance().analyticsEventsDispatcher.setEventLogProviders(listOf(object : SimpleBaseEventLogProvider() {
            override fun logEvent(userId: String?, analyticsEventName: String, analyticsParameters: Map<String, String>) {
                // Each record is the event's parameters plus its name under "event". Tests can
                // match either the SDK's copilot_event_name or the name they logged.
                reported += analyticsParameters + ("event" to analyticsEventName)
            }
        }))
        // A resumed, focused Activity gives the SDK a window for dialogs. The tests read the
        // intents it starts from its shadow.
        activity = Robolectric.buildActivity(Activity::class.java).setup().windowFocusChanged(true).get()
        // Set before any session starts. The 50 ms poll keeps the waits below short.
        server.setConfiguration("""{"activated":true,"authorizationType":"Basic","messagesPollingIntervalMillis":50}""")
    }

    @After
    fun endSession() = Copilot.getInstance().Manage.YourOwn.sessionEnded()

    /**
     * SDK events reach the providers under a shared name, with the specific event in
     * copilot_event_name.
     */
    private fun reports(subEvent: String) = reported.filter { it["copilot_event_name"] == subEvent }

    /**
     * Counts message fetches only; the configuration request has its own path.
     */
    private fun polls() = server.requests().count { it == "GET /inapp/messages" }

    /**
     * Checks every 20 ms for up to 10 s, and fails with every report recorded so far. Idling the
     * main looper each round runs whatever was posted to it.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; reported $reported" }
            Thread.sleep(20)
            shadowOf(getMainLooper()).idle()
        }
    }

    private fun startSession(messages: String) {
        server.setMessages(messages)
        Copilot.getInstance().Manage.YourOwn.sessionStarted("1001", true)
        // Events are logged only after the server has seen two message fetches.
        await { polls() >= 2 }
    }

    /**
     * The pairs become a HashMap passed as the custom event's parameters.
     */
    private fun log(name: String, vararg params: Pair<String, String>) =
        Copilot.getInstance().Report.logEvent(CustomAnalyticsEvent(name, HashMap(params.toMap())))

    @Test
    fun sessionFetchesConfigurationAndMessagesUntilItEnds() {
        startSession(MESSAGES)
        // The first request is the configuration fetch, carrying the app version, and the session
        // start is reported once with its user id.
        assertEquals("GET /inapp/configuration?appVersion=5.6", server.requests()[0])
        assertEquals("1001", reports("sdk_session_started").single()["user_id"])

        // After ending, 150 ms lets in-flight work settle. The next 300 ms, six polling intervals,
        // must add no fetch, and a matching event must neither trigger nor show a dialog.
        Copilot.getInstance().Manage.YourOwn.sessionEnded()
        Thread.sleep(150)
        val polls = polls()
        log("Tracking_Plan_Selected")
        Thread.sleep(300)
        shadowOf(getMainLooper()).idle()
        assertEquals(polls, polls())
        assertTrue(reports("in_app_triggered").isEmpty())
        assertNull(ShadowDialog.getLatestDialog())

        // After the new start, exactly one sdk_session_ended record exists.
        Copilot.getInstance().Manage.YourOwn.sessionStarted("1002", true)
        assertEquals(1, reports("sdk_session_ended").size)
    }

    @Test
    fun startingTheSameUserAgainLeavesNoUserAfterTheSessionEnds() {
        // Starting the same user twice and ending once must still clear the user, so the event
        // logged afterwards has no user_id.
        Copilot.getInstance().Manage.YourOwn.sessionStarted("1001", true)
        Copilot.getInstance().Manage.YourOwn.sessionStarted("1001", true)
        Copilot.getInstance().Manage.YourOwn.sessionEnded()
        log("After_End")
        await { reported.any { it["event"] == "After_End" } }
        assertNull(reported.single { it["event"] == "After_End" }["user_id"])
    }

    @Test
    fun matchingEventShowsSimpleDialogWhoseButtonNavigatesAndReportsClicked() {
        startSession(MESSAGES)
        log("Other_Event")
        log("HelpfulVideos_Selected") // its message navigates to a command the app does not support
        log("Tracking_Plan_Selected", "plan" to "Gold")
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Only plan is reported as triggered: Other_Event matches no trigger, and the videos
        // message, whose command the app does not support, is not reported.
        assertEquals(listOf("plan"), reports("in_app_triggered").map { it["campaign"] })
        assertEquals("plan", reports("in_app_displayed").single()["campaign"])

        val dialog = ShadowDialog.getLatestDialog()
        // Buttons follow CTA order: button1 is Later, so button2 is View all.
        assertEquals("Upgrade", dialog.findViewById<TextView>(R.id.inapp_simple_title).text.toString())
        assertEquals("Later", dialog.findViewById<Button>(R.id.in_app_simple_button1).text.toString())
        dialog.findViewById<Button>(R.id.in_app_simple_button2).performClick()
        shadowOf(getMainLooper()).idle()

        assertFalse(dialog.isShowing)
        val clicked = reports("in_app_clicked").single()
        // The click reports the CTA's ctaName, the campaign and the session user. It closes the
        // dialog without a dismiss report. The view_all command starts MainActivity with
        // activitymain "0".
        assertEquals(listOf("view_all", "plan", "1001"), listOf(clicked["cta"], clicked["campaign"], clicked["user_id"]))
        assertTrue(reports("in_app_dismissed").isEmpty())
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals("com.norridor.silvercloud.MainActivity", opened.component?.className)
        assertEquals("0", opened.getStringExtra("activitymain"))
    }

    @Test
    fun htmlDialogRunsItsLinkAndClosingReportsDismissed() {
        startSession(MESSAGES)
        log("FAQs_Selected", "screen_name" to "FAQs")
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        val content = dialog.findViewById<WebView>(R.id.inapp_html_content)

        assertTrue(shadowOf(content).webViewClient.shouldOverrideUrlLoading(content, "cplt://more"))
        assertEquals("more", reports("in_app_clicked").single()["cta"])
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://faq.example/", opened.action to opened.dataString)
        // shouldDismiss false keeps the dialog open after the link runs.
        assertTrue(dialog.isShowing)

        // The close view dismisses with dismiss_type x_button_clicked.
        dialog.findViewById<android.view.View>(R.id.in_app_message_close).performClick()
        shadowOf(getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("x_button_clicked"), reports("in_app_dismissed").map { it["dismiss_type"] })
    }

    @Test
    fun triggerRulesPickTheMessageOfEachEvent() {
        Copilot.getInstance().InAppMessages.disable() // triggered is still reported; nothing is shown
        // Three rules: a plain event match, an AND of a number and a list filter, and an OR of a
        // number and an exclusion filter.
        startSession(
            """{"messages":[
            ${message("oneof", """{"_type":"OneOfEventTrigger","events":[{"name":"FAQs_Selected"}]}""")},
            ${message("and", extended("Tracking_Plan_Selected", "AND",
                number("GreaterThanOrEquals", "months", 12), list("Includes", "plan", "Gold", "Silver")))},
            ${message("or", extended("EnergySaver_Selected", "OR",
                number("LowerThan", "battery", 20), list("Excludes", "mode", "full")))}]}"""
        )
        // The lower-case name still matches FAQs_Selected, giving the first oneof.
        log("faqs_selected")
        // 12 >= 12 and the PLAN key matches plan regardless of case with Gold listed, so AND
        // holds. The next three each fail one part: 6 < 12, Bronze not listed, months missing.
        log("Tracking_Plan_Selected", "months" to "12", "PLAN" to "Gold")
        log("Tracking_Plan_Selected", "months" to "6", "plan" to "Gold")
        log("Tracking_Plan_Selected", "months" to "24", "plan" to "Bronze")
        log("Tracking_Plan_Selected", "plan" to "Gold")
        // 50 is not below 20 and mode is full, so neither OR part holds. Battery 10 and mode eco
        // each satisfy one part. A non-numeric battery with no mode satisfies neither.
        log("EnergySaver_Selected", "battery" to "50", "mode" to "full")
        log("EnergySaver_Selected", "battery" to "10", "mode" to "full")
        log("EnergySaver_Selected", "battery" to "50", "mode" to "eco")
        log("EnergySaver_Selected", "battery" to "abc")
        // Matching properties on an unlisted event trigger nothing, and FAQs_Selected gives the
        // last oneof.
        log("Other_Event", "months" to "12", "plan" to "Gold")
        log("FAQs_Selected")
        await { reports("in_app_triggered").size >= 5 }
        // Exactly these five, in logging order, and no dialog since display is disabled.
        assertEquals(listOf("oneof", "and", "or", "or", "oneof"), reports("in_app_triggered").map { it["campaign"] })
        assertNull(ShadowDialog.getLatestDialog())
    }

    private companion object {
        /**
         * One Simple message whose id, campaign and title are all the campaign name, with a single
         * OK button that does nothing.
         */
        fun message(campaign: String, trigger: String) = """{"id":"$campaign","report":{"campaign":"$campaign"},
            "trigger":$trigger,"presentation":{"_type":"Simple","title":"$campaign",
            "ctas":[{"text":"OK","textColor":"#FFFFFF","backgroundColor":"#1565C0","action":{"_type":"None"}}]}}"""

        /**
         * A single-event trigger whose property filters are joined under the given condition type.
         */
        fun extended(name: String, condition: String, vararg properties: String) =
            """{"_type":"ExtendedOneOfEventTrigger","events":[{"name":"$name","conditionType":"$condition",
            "propertyTriggers":[${properties.joinToString(",")}]}]}"""

        /**
         * The number goes in unquoted, while list values are each quoted and joined with commas.
         */
        fun number(filter: String, property: String, value: Int) =
            """{"filterType":"$filter","propertyType":"Number","propertyName":"$property","value":$value}"""

        fun list(filter: String, property: String, vararg values: String) =
            """{"filterType":"$filter","propertyType":"String","propertyName":"$property",
            "values":[${values.joinToString(",") { "\"$it\"" }}]}"""

        /**
         * plan has two CTAs, the second navigating to view_all. videos navigates to
         * helpful_videos. faq is HTML whose link redirectId more maps to a non-dismissing web
         * navigation.
         */
        val MESSAGES = """{"messages":[
            {"id":"plan","report":{"campaign":"plan"},
             "trigger":{"_type":"OneOfEventTrigger","events":[{"name":"Tracking_Plan_Selected"}]},
             "presentation":{"_type":"Simple","title":"Upgrade","body":"Track every minute",
              "backgroundColor":"#FFFFFF","textColor":"#212121","ctas":[
              {"text":"Later","textColor":"#212121","backgroundColor":"#EEEEEE","ctaName":"later","action":{"_type":"None"}},
              {"text":"View all","textColor":"#FFFFFF","backgroundColor":"#1565C0","ctaName":"view_all",
               "action":{"_type":"AppNavigation","command":"view_all"}}]}},
            {"id":"videos","report":{"campaign":"videos"},
             "trigger":{"_type":"OneOfEventTrigger","events":[{"name":"HelpfulVideos_Selected"}]},
             "presentation":{"_type":"Simple","title":"Videos","ctas":[{"text":"Open","textColor":"#FFFFFF",
              "backgroundColor":"#1565C0","action":{"_type":"AppNavigation","command":"helpful_videos"}}]}},
            {"id":"faq","report":{"campaign":"faq"},
             "trigger":{"_type":"OneOfEventTrigger","events":[{"name":"FAQs_Selected"}]},
             "presentation":{"_type":"Html","html":"<p>Questions?</p><a href=\"cplt://more\">More</a>",
              "ctas":[{"redirectId":"more","ctaName":"more","shouldDismiss":false,
               "action":{"_type":"WebNavigation","url":"https://faq.example/"}}]}}]}"""
    }
}
