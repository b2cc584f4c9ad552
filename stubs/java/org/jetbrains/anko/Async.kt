// Stand-in for Anko's doAsync/uiThread (the Anko library is not served): not the real library, only
// the two calls the app makes, in their shape: the task runs on a background thread and uiThread
// hands the receiver to the main thread while it is still reachable.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor: ExecutorService = Executors.newCachedThreadPool { r -> Thread(r, "anko-async").apply { isDaemon = true } }

fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (thr: Throwable) {
            exceptionHandler?.invoke(thr) ?: thr.printStackTrace()
        }
    }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.getMainLooper().thread == Thread.currentThread()) f(ref) else Handler(Looper.getMainLooper()).post { f(ref) }
    return true
}
