package com.norridor.silvercloud

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the host's part only. Starts the server stand-ins with their data,
 * starts the app's launcher activity as Android does, prints what the screen shows and saves a
 * screenshot to target/screen.png.  mvn -q -o test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        AppTestSupport.gateway()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = AppTestSupport.start(Class.forName(launch.component!!.className) as Class<Activity>, launch)
        val root = screen.window.decorView
        println("${screen.javaClass.simpleName}:")
        show(root)
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        File("target/screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screen.png (${shot.width}x${shot.height})")
        AppTestSupport.closeAll()
    }

    /** Prints each shown text view: its id, then its text (or hint when empty). */
    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
            val text = if (view.text.isEmpty() && view is EditText) "(${view.hint})" else view.text
            if (text.isNotEmpty()) println("  ${view.javaClass.simpleName} $id: $text")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it)) }
    }
}
