package com.norridor.silvercloud

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Taps, typing and dialogs of the account screens' tests. */
object AccountScreens {
    fun tap(a: Activity, id: Int) = check(a.findViewById<View>(id).performClick())

    fun type(a: Activity, vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> a.findViewById<EditText>(id).setText(text) }

    fun error(a: Activity, id: Int): String? = a.findViewById<EditText>(id).error?.toString()

    fun text(a: Activity, id: Int): String = a.findViewById<TextView>(id).text.toString()

    /** The dialog on screen, if any. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The message of the dialog on screen. */
    fun message(): String? = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Taps a button (AlertDialog.BUTTON_POSITIVE etc.) of the dialog on screen. */
    fun press(which: Int) {
        check((dialog() as AlertDialog).getButton(which).performClick())
        shadowOf(Looper.getMainLooper()).idle() // the dialog hands the click on through the main looper
    }

    /** Types into the text field a dialog holds (the password prompt). */
    fun typeInDialog(text: String) = firstEditText(dialog()!!.window!!.decorView)!!.setText(text)

    private fun firstEditText(v: View): EditText? = when (v) {
        is EditText -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { firstEditText(v.getChildAt(it)) }
        else -> null
    }
}
