package com.cyvotia.inapp.utils

import android.app.Activity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * True while the soft keyboard (the IME inset) is shown over this activity's window.
 */
fun Activity.isKeyboardOpen(): Boolean {
    val insets = ViewCompat.getRootWindowInsets(window.decorView) ?: return false
    return insets.isVisible(WindowInsetsCompat.Type.ime())
}
