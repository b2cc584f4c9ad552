/*
 * A dialog that turns a touch outside its window, and the back key, into caller-supplied actions
 * before it dismisses itself. setOnTouchOutsideAction must be called before any outside touch is
 * dispatched, because the lateinit action throws if it is read before it is set.
 */
package com.cyvotia.inapp.components

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

internal class CopilotDialog(activity: Activity) : Dialog(activity) {

    private lateinit var touchOutsideAction: () -> Unit

    fun setOnTouchOutsideAction(onTouchOutsideAction: () -> Unit) {
        this.touchOutsideAction = onTouchOutsideAction
    }

    fun setOnBackPressedAction(onBackAction: (() -> Unit)?) {
        // Every key event is consumed; back additionally runs the action and dismisses.
        setOnKeyListener(object : DialogInterface.OnKeyListener, View.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackAction?.invoke()
                    dialog?.dismiss()
                }
                return true
            }

            // Dialog.setOnKeyListener registers only the DialogInterface variant; this View
            // variant also consumes every key.
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                return true
            }
        })
    }

    /**
     * Only an ACTION_DOWN outside the padded decor bounds while showing counts as an outside
     * touch; any other event gets the default dispatch, yet the result is still false.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (isShowing && event.action == MotionEvent.ACTION_DOWN && isOutOfBounds(
                context,
                event
            ) && window?.peekDecorView() != null
        ) {

            touchOutsideAction.invoke()
            dismiss()
            return true
        }

        super.dispatchTouchEvent(event)
        return false
    }


    private fun isOutOfBounds(context: Context, event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        // The slop widens the bounds: with a 300-pixel-wide decor and a slop of 8, x = 305 is
        // inside and x = 309 is outside.
        val slop = ViewConfiguration.get(context).scaledWindowTouchSlop
        val decorView = window!!.decorView
        return x < -slop || y < -slop || x > decorView.width + slop || y > decorView.height + slop
    }
}
