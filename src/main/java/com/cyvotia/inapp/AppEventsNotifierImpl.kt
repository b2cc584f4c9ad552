/*
 * Tracks whether the whole app process is in the foreground, using the process lifecycle's start
 * and stop events, and which Activity is currently resumed. Both listeners are attached at
 * construction. Each change is pushed to the optional callbacks; clear removes the callbacks while
 * the listeners stay registered.
 */
package com.cyvotia.inapp

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.cyvotia.inapp.utils.InappLog
import java.lang.ref.WeakReference

class AppEventsNotifierImpl(private val application: Application) : AppEventsNotifier, Application.ActivityLifecycleCallbacks,
    LifecycleObserver {
    override var onAppForegroundEvent: ((Boolean) -> Unit)? = null
    override var onActivityInForeground: (() -> Unit)? = null
    override var isAppInForeground: Boolean = false
        private set
    /**
     * Read through a weak reference, so this is null once the Activity is paused or has been
     * garbage collected.
     */
    override val activeActivity: Activity?
        get() =  _activeActivity?.get()

    private var _activeActivity: WeakReference<Activity>? = null

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        application.registerActivityLifecycleCallbacks(this)
    }


    override fun clear() {
        onAppForegroundEvent = null
        onActivityInForeground = null
    }

    /**
     * ProcessLifecycleOwner sends this for the app as a whole, not for each Activity, so switching
     * between Activities does not repeat it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        InappLog.log("================================>>>> lifecycle owner STARTED")
        isAppInForeground = true
        onAppForegroundEvent?.invoke(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        InappLog.log("================================>>>> lifecycle owner STOPPED")
        isAppInForeground = false
        onAppForegroundEvent?.invoke(false)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {}


    override fun onActivityResumed(activity: Activity) {
        InappLog.log("onActivityResumed ${activity.javaClass.simpleName}")
        // Replaced on each resume and set to null on pause, so only the Activity in front is held,
        // and only weakly.
        _activeActivity = WeakReference(activity)
        onActivityInForeground?.invoke()
    }

    override fun onActivityPaused(activity: Activity) {
        InappLog.log("onActivityPaused ${activity.javaClass.simpleName}")
        _activeActivity = null
    }

}
