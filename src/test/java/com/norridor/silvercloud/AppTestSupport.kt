package com.norridor.silvercloud

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.norridor.silvercloud.view.login.LoginActivity
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.Gateway
import stubs.StubServer
import java.util.concurrent.atomic.AtomicInteger

/** Shared by the screens' tests: the stand-ins, waiting on replies, and logging in as a user does. */
object AppTestSupport {
    private val controllers = mutableListOf<ActivityController<*>>()
    private var providersFor: Any? = null

    /** Starts the gateway stand-in with fresh data; no requests recorded. */
    fun gateway(): Gateway = Gateway.start()

    /**
     * Makes the gateway answer each of [paths] (such as "activate/SwapUnit") with an empty body, a bare 500 as a failing
     * server sends unless [status] says otherwise (200: a reply that is no JSON); counts those replies. The next [gateway] undoes it.
     */
    fun failing(gateway: Gateway, vararg paths: String, status: Int = 500): AtomicInteger {
        val served = AtomicInteger()
        val server = StubServer.start()
        Gateway.HOSTS.forEach { host ->
            server.route(host) { exchange ->
                if (paths.none { exchange.requestURI.path.endsWith(it, ignoreCase = true) }) gateway.handle(exchange)
                else { StubServer.reply(exchange, status, ""); served.incrementAndGet() }
            }
        }
        return served
    }

    /** Idles the main looper and sleeps briefly until [cond] holds (network replies come on other threads). */
    fun waitFor(timeoutMs: Long = 10000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    /** Creates, starts and resumes [type] (with [intent]) as Android does; [closeAll] destroys it. */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T {
        if (providersFor !== RuntimeEnvironment.getApplication()) {
            // Robolectric starts no <provider>: the ones the screens rely on, once per test's application.
            providersFor = RuntimeEnvironment.getApplication()
            Robolectric.setupContentProvider(PicassoProvider::class.java)
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        }
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers += controller
        return controller.get()
    }

    /** Waits for the app to ask Android to start a [type] activity (skipping any other) and starts it as Android would. */
    fun <T : Activity> next(type: Class<T>, timeoutMs: Long = 10000): T {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        waitFor(timeoutMs) {
            intent = generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == type.name }
            intent != null
        }
        return start(type, intent)
    }

    /** Types [user] and [password] into the launcher's form, taps login_button and returns the MainActivity it opens. */
    fun logIn(user: String, password: String): MainActivity {
        val login = start(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.userName).setText(user)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<View>(R.id.login_button).performClick()
        return next(MainActivity::class.java)
    }

    /** The controller of an activity started here, to take it through later lifecycle steps. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> controller(activity: T): ActivityController<T> =
        controllers.first { it.get() === activity } as ActivityController<T>

    /** Destroys every activity started here (stops their timers); call from @After. */
    fun closeAll() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        controllers.clear()
    }
}
