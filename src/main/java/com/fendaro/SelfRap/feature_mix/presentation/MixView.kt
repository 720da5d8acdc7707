/*
 * Screen operations that MixPresenter calls: player icons and the slider range and position,
 * repeat state, the saving progress dialog, the timeline, waveform and progress-line images, and
 * moving to the save screen or closing.
 */
package com.fendaro.SelfRap.feature_mix.presentation

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

interface MixView {
    fun initView()
    fun setTitleToProgressDialog(value: String)
    fun hideProgressDialog(): Unit?
    fun showProgressDialog(): Unit?
    fun goToSaveActivity(id: String?)
    fun closeScreen()
    fun showPlayerPlayIcon(): Unit?
    fun showPlayerPauseIcon(): Unit?
    fun setPlayerMaxValue(value: Int)
    fun setPlayerProgress(value: Int)
    fun showRepeatActive(): Unit?
    fun showRepeatInactive(): Unit?
    fun setAmplitude(image: Bitmap): Unit?
    fun clearImage()
    fun setTimeline(image: Bitmap): Unit?
    fun setProgressImage(image: Drawable)
}
