/*
 * Attaches a touch listener that vibrates and opens the speech dialog when the speech view is
 * pressed, then forwards the rest of the gesture to the dialog.
 */
package com.tortalix.libjsbridge.view

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.util.deviceVibrator

@SuppressLint("ClickableViewAccessibility", "MissingPermission")
fun BaseActivity<*>.initSpeechView(speechView: View, speechComponentsDialog: SpeechComponentsDialog) {
    speechView.setOnTouchListener { view, event ->
        val baseActivity = view.context
        // Events are handled only when the view's context is a BaseActivity, yet the listener
        // returns true either way, consuming the whole gesture.
        if (baseActivity is BaseActivity<*>) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    baseActivity.deviceVibrator()
                    speechComponentsDialog.show(baseActivity.supportFragmentManager, "speech")
                }
                else -> {
                    speechComponentsDialog.handleTouchEvents(event)
                }
            }
        }
        true
    }
}
