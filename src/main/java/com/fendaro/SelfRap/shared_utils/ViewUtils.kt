/*
 * Kotlin extension helpers for Android views. They switch visibility between shown, gone and
 * invisible, and set opacity to full or dimmed. They also turn seek bar and touch listeners into
 * lambdas, and size a banner slot in dp.
 */
package com.fendaro.SelfRap.shared_utils

import android.content.res.Resources
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.hide() {
    this.visibility = View.GONE
}

fun View.invisible() {
    this.visibility = View.INVISIBLE
}

fun View.alphaActive() {
    this.alpha = 1.0f
}

/**
 * A view at 0.3 alpha still takes layout space and receives input. alphaActive restores it to 1.0.
 */
fun View.alphaInactive() {
    this.alpha = 0.3f
}

/**
 * Only progress changes are passed on; start and stop tracking do nothing. Calling this replaces
 * any seek bar listener already set.
 */
fun SeekBar.onProgressChanged(progressChanged: (progress: Int, fromUser: Boolean) -> Unit) {
    this.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            progressChanged(progress, fromUser)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

        override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
    })
}

/**
 * Each callback is optional, and a null one is simply skipped for its action.
 */
fun View.onTouch(
    actionDown: ((x: Float?, y: Float?) -> Unit)? = null,
    actionUp:  ((x: Float?, y: Float?) -> Unit)? = null,
    actionMove:  ((x: Float?, y: Float?) -> Unit)? = null
) {
    this.setOnTouchListener { v, event ->
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN ->
                actionDown?.invoke(event.x, event.y)
            MotionEvent.ACTION_MOVE ->
                actionMove?.invoke(event.x,event.y)
            MotionEvent.ACTION_UP ->
                actionUp?.invoke(event.x,event.y)
        }
        // The listener returns true for every event, including unmatched ones, so the view's own
        // onTouchEvent click handling never runs.
        true
    }
}

fun toggleVisibilityBannerLayout(view: View, productPurchased: Boolean,  resources: Resources) {
    val params =  view.layoutParams

    // A purchased product leaves a 1px invisible slot. Otherwise the banner is 70dp tall, for
    // example 210px at density 3.0.
    if (productPurchased) {
        params.height =  1
        view.visibility = View.INVISIBLE
    } else {
        params.height =  pxFromDp(resources,70f).toInt()
        view.visibility = View.VISIBLE
    }
    params.width =  ViewGroup.LayoutParams.MATCH_PARENT
    view.layoutParams = params
}

// Function to convert DP to PX
fun pxFromDp(resources: Resources, dp: Float): Float {
    // The caller truncates the result with toInt. For example, 70dp at density 2.625 is 183.75,
    // which becomes 183px.
    return dp * resources.getDisplayMetrics().density
}
