/*
 * Coordinates the in-app messaging feature. Starting a logged-in session starts configuration
 * fetching, and the configuration callback either swaps in working inbox, fetcher, renderer,
 * reporter and touch-policy collaborators or reverts them all to inactive variants. Fetched
 * messages are filtered and handed to the inbox. Analytics events reach the inbox through a single
 * background thread, and the inbox calls back when a message triggers. A triggered message is
 * reported, then must pass user, touch-policy, foreground-activity and rendering checks before it
 * is shown, evicted and its asset downloaded.
 */
package com.cyvotia.inapp

import android.app.Application
import com.cyvotia.analytics.AbstractAnalyticsEvent
import com.cyvotia.analytics.AnalyticsEventsManager
import com.cyvotia.authentication.model.BasicAuthModel
import com.cyvotia.core.TokenProviderContainer
import com.cyvotia.core.facade.interfaces.ReportAccess
import com.cyvotia.core.utils.DeviceInfoUtil
import com.cyvotia.inapp.appNavigation.AppNavigationHandler
import com.cyvotia.inapp.appNavigation.AppNavigationReporter
import com.cyvotia.inapp.events.CopilotSystemEvent
import com.cyvotia.inapp.network.mappers.AuthorizationType
import com.cyvotia.inapp.network.mappers.BasicAuthorizationType
import com.cyvotia.inapp.network.mappers.InAppConfiguration
import com.cyvotia.inapp.utils.InappLog
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class InappManagerImpl(
    application: Application, reportAccess: ReportAccess, baseUrl: String,
    tokenProviderContainer: TokenProviderContainer
) : InappManager,
    InappManagerPrivateApi, EventsLogListener {

    /**
     * Built once in init from the base URL and token provider; activation later only changes its
     * authorization type, and it is shared by the configuration manager, fetcher, inbox and asset
     * downloads.
     */
    internal var serverHandler: IamServerHandler

    /**
     * Single worker thread for analytics events, so onEventLogged returns at once and events reach
     * the inbox one at a time in submission order.
     */
    private val eventsLoggingThread = Executors.newSingleThreadExecutor()

    private val reportAccess: ReportAccess

    /**
     * Server-side switch, Disabled until a configuration with activated set arrives;
     * readyToTrigger will not notify the inbox while it is Disabled.
     */
    private var inAppServerActivated: InAppStatus = InAppStatus.Disabled
    /**
     * User-side switch toggled by enable and disable; it starts Enabled and only gates display in
     * onInappMessageTriggered, not triggering itself.
     */
    private var inAppUserActivated: InAppStatus = InAppStatus.Enabled

    /**
     * Atomic so that getAndSet in onLoggedInSessionStarted lets exactly one caller start a
     * session, and the analytics worker thread reads the current value.
     */
    private val isInSession = AtomicBoolean(false)

    private var appNavigationHandler: AppNavigationHandler? = null

    /**
     * Kept from session start so a later BasicAuthorizationType can be given the user; cleared
     * when the session ends.
     */
    private var userId: String? = null

    /**
     * Each collaborator starts as its inactive variant and is swapped between inactive and working
     * implementations by applyInactiveState and applyActiveState.
     */
    private var inbox: IamInbox = IamInboxInactive()
    internal var fetcher: InappFetcher = InappFetcherInactive()
    private var renderingManager: IamRenderingManager = IamRenderingManagerInactive()
    private var reporter: InappReporter = InappReporterInactive()
    private val appEventsNotifier: AppEventsNotifier = AppEventsNotifierImpl(application)

    private var touchPolicyValidator: TouchPolicyValidator = InactiveTouchPolicyValidator()

    private val configurationManager: InappConfigurationManager


    /**
     * Calling applyInactiveState here works because the collaborator fields declared above are
     * already initialized; the configuration manager is wired last, with onConfigurationRetrieved
     * as its result callback.
     */
    init {
        this.reportAccess = reportAccess
        InappLog.log("Initialized")
        serverHandler = IamServerHandler(baseUrl, tokenProviderContainer)
        applyInactiveState()
        configurationManager = InappConfigurationManagerImpl(
            serverHandler,
            DeviceInfoUtil.getApplicationVersionName(application), ::onConfigurationRetrieved
        )
    }

    private fun applyInactiveState() {
        // Detached first so no analytics event is routed to the inbox while it is being replaced.
        AnalyticsEventsManager.getInstance().analyticsEventsDispatcher.setEventsLogListener(null)

        // The old inbox is cleared and the old fetcher stopped before their references are
        // dropped.
        inbox.clear()
        inbox = IamInboxInactive()
        fetcher.stop()
        fetcher = InappFetcherInactive()
        appEventsNotifier.clear()
        renderingManager = IamRenderingManagerInactive()
        reporter = InappReporterInactive()
        touchPolicyValidator = InactiveTouchPolicyValidator()
    }

    private fun applyActiveState(authorizationType: AuthorizationType) {
        // Only basic authorization gets the user id, and only when the session supplied a non-null
        // one; the second model argument is left null.
        if (authorizationType is BasicAuthorizationType) {
            this.userId?.let { userId ->
                authorizationType.setBasicAuthModel(BasicAuthModel(userId, null))
            }
        }
        serverHandler.setAuthorizationType(authorizationType)
        // Stopping the previous fetcher first means repeated configuration callbacks do not leave
        // a started fetcher behind without a reference.
        fetcher.stop()
        fetcher = InappFetcherImpl(serverHandler, ::onIamRetrieved)
        inbox = IamInboxImpl(serverHandler, ::onInappMessageTriggered)
        appEventsNotifier.onActivityInForeground = { onForegroundActivityChanged() }
        appEventsNotifier.onAppForegroundEvent = { onAppForegroundEvent(it) }
        reporter = InappReporterImpl(reportAccess)
        // The rendering manager receives the handler registered at this moment; a later
        // registerAppNavigationHandler call does not reach it until the next activation.
        renderingManager = IamRenderingManagerImpl(appNavigationHandler)
        touchPolicyValidator = DefaultTouchPolicyValidator()
        // Attached last, once the new inbox exists, so forwarded events go to the active inbox.
        AnalyticsEventsManager.getInstance().analyticsEventsDispatcher.setEventsLogListener(this)
    }

    private fun onForegroundActivityChanged() {
        readyToTrigger()
    }

    private fun onAppForegroundEvent(isAppInForeground: Boolean) {
        InappLog.log("App in isAppInForeground = $isAppInForeground")
        // Returning to the foreground inside a session restarts configuration and polling and
        // re-checks triggering; going to the background, or any event outside a session, only
        // stops polling.
        if (isAppInForeground && isInSession.get()) {
            configurationManager.start()
            fetcher.start()
            readyToTrigger()
        } else {
            fetcher.stop()
        }
    }

    private fun readyToTrigger() {
        // Both the session and the server switch must be on; the user switch is checked later, at
        // display time.
        if (isInSession.get() && inAppServerActivated == InAppStatus.Enabled) {
            inbox.onReadyToTrigger()
        } else {
            InappLog.log("Activity in foreground - but there is no active session")
        }
    }

    override fun registerAppNavigationHandler(appNavigationHandler: AppNavigationHandler?) {
        // The stored handler is also used when filtering fetched messages and when building the
        // rendering manager.
        this.appNavigationHandler = appNavigationHandler
        AppNavigationReporter(reportAccess, appNavigationHandler).reportSupportedActions()
    }

    override fun onLoggedInSessionStarted(userId: String?) {
        //session can be started only once. If already started - ignore
        if (!isInSession.getAndSet(true)) {
            InappLog.log("Logged in session started")
            // Only the first call stores userId; a repeated call while in session keeps the
            // earlier value.
            this.userId = userId
            configurationManager.start()
        } else {
            InappLog.w(InappLog.Source.Manager, "Already in session")
        }
    }

    override fun onLoggedInSessionEnded() {
        InappLog.log("Logged in session ended")
        // The flag is cleared first so the analytics thread and foreground callbacks stop feeding
        // the inbox before its collaborators are replaced.
        isInSession.set(false)
        configurationManager.clear()
        applyInactiveState()
        userId = null
    }

    private fun onIamRetrieved(messages: List<InAppMessage>) {
        // Messages the registered navigation handler cannot support are dropped before reaching
        // the inbox, so the log shows both counts.
        val filtered =
            InAppUnsupportedMessagesFilter().filter(appNavigationHandler, messages)
        InappLog.log("Retrieved in app message list with size = ${messages.size}, after filtering messages list size is ${filtered.size}")
        inbox.populateMessages(filtered)
    }

    private fun onInappMessageTriggered(inAppMessage: InAppMessage) {
        InappLog.log("In app message was triggered $inAppMessage")
        // Reported as triggered before any check, so a trigger is counted even when the message is
        // then suppressed.
        reporter.reportMessageTriggered(
            inAppMessage.model.report,
        )

        if (inAppUserActivated != InAppStatus.Enabled) {
            InappLog.log("In app disabled")
            return
        }

        // A message that ignores the touchpoint policy skips the validator; otherwise the
        // validator decides whether the user may be interrupted now.
        if (!(inAppMessage.ignoreTouchpointPolicy || touchPolicyValidator.canInteractWithUser())) {
            InappLog.w(
                InappLog.Source.Manager,
                "User cannot be interacted now due to touch policy, message with id${inAppMessage.id} wont be dispatched"
            )
            return
        }

        InappLog.log("Touch point policy validated")

        // Rendering needs the current foreground activity; without one the message is dropped
        // rather than kept for later.
        val activeActivity = appEventsNotifier.activeActivity

        if (activeActivity == null) {
            InappLog.w(
                InappLog.Source.Manager,
                "User cannot be interacted now. No foreground activity found, message with id${inAppMessage.id} wont be dispatched"
            )
            return
        }

        // Displayed is reported only when render returns true.
        if (renderingManager.render(inAppMessage, activeActivity, appEventsNotifier, reporter)) {
            reporter.reportMessageDisplayed(inAppMessage.model.report)
        } else {
            InappLog.w(
                InappLog.Source.Manager,
                "User cannot be interacted now due to activity limitations, message with id ${inAppMessage.id} wont be dispatched"
            )
            return
        }

        // Only a rendered message records an interaction, is evicted from the inbox and has its
        // asset downloaded.
        touchPolicyValidator.setInteracted()

        inbox.markMessageAsEvicted(inAppMessage)
        // The asset download runs on the IO dispatcher without blocking the caller; any throwable
        // is caught, so a failed download is only logged.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                inAppMessage.model.assetFile?.let {
                    serverHandler.downloadAsset(
                        inAppMessage.id,
                        it
                    )
                }
            } catch (t: Throwable) {
                InappLog.error(InappLog.Source.Manager, "Error in asset download", t)
            }
        }
    }


    override fun enable() {
        InappLog.log("In app enabled")
        inAppUserActivated = InAppStatus.Enabled
        // Re-enabling re-checks triggering at once, while disable only blocks display and leaves
        // triggering and trigger reporting running.
        readyToTrigger()
    }

    override fun disable() {
        InappLog.log("In app disabled")
        inAppUserActivated = InAppStatus.Disabled
    }

    override fun onEventLogged(abstractAnalyticsEvent: AbstractAnalyticsEvent?) {
        InappLog.log("Analytics event retrieved with name : ${abstractAnalyticsEvent?.eventName}")
        // Null events are dropped silently; the session flag is read when the task runs on the
        // worker thread, not when the event was logged.
        eventsLoggingThread.submit {
            abstractAnalyticsEvent?.let { event ->
                if (event is CopilotSystemEvent) {
                    InappLog.log("Analytics event ignored - system event with name ${event.eventName}")
                } else {
                    if (isInSession.get()) {
                        inbox.onAnalyticsEvent(event)
                    } else {
                        InappLog.log("Analytics event logged, but the user is not in session - will be ignored")
                    }
                }
            }
        }
    }

    private fun onConfigurationRetrieved(configuration: InAppConfiguration) {
        InappLog.log("Updating configuration")
        // Activation applies the active state and then replaces its default touch-policy validator
        // with the configured one; the polling interval is set before the fetcher starts.
        if (configuration.activated) {
            inAppServerActivated = InAppStatus.Enabled
            applyActiveState(configuration.authorizationType)
            touchPolicyValidator = configuration.touchPolicyValidator
            fetcher.setPollingInterval(configuration.messagesPollingIntervalMillis)
            fetcher.start()
            return
        }
        // Any non-activated configuration turns the server switch off and reverts every
        // collaborator to inactive.
        inAppServerActivated = InAppStatus.Disabled
        applyInactiveState()
    }
}
