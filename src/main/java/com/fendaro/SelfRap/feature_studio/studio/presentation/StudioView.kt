/*
 * Declares the calls a studio presenter uses to drive its screen: permissions, navigation, the
 * player, repeat and mute controls, the record timer, the track list, timeline and amplitude
 * images, and the ads, add-record and done panels.
 */
package com.fendaro.SelfRap.feature_studio.studio.presentation

import android.graphics.Bitmap

import com.fendaro.SelfRap.shared_data.pojo.Record

interface StudioView {
    fun checkPermission()
    fun requestPermission()
    fun checkedMuteView(checked: Boolean)
    /**
     * A Unit? return type lets an implementation return the result of a ?. call directly, for
     * example on a view that may be null.
     */
    fun showPlayerPauseIcon(): Unit?
    fun showPlayerPlayIcon(): Unit?
    fun showText(text: String)
    fun showRecordTimer(): Unit?
    fun goToOffer()
    fun closeCurrentScreen()
    fun goToMixActivity(id: String)
    fun showTrackTooltips(): Unit?
    fun hideTrackTooltips(): Unit?
    fun showListOfTracks(): Unit?
    fun hideListOfTracks(): Unit?
    fun setListOfRecords(listOfRecords: List<Record>)
    fun hideRecordTimer(): Unit?
    fun initView()
    fun showRepeatActive(): Unit?
    fun showRepeatInactive(): Unit?

    fun showMuteView(): Unit?
    fun hideMuteView(): Unit?
    fun enableMuteView(enabled: Boolean)

    fun setTimeline(image: Bitmap)
    fun setBitPreview(previewId: Int): Unit?
    fun moveProgressLine(leftMargin: Int)

    fun showTimerTime(): Unit?
    fun hideTimerTime(): Unit?
    fun setTimerTime(time: String)

    fun setTrackAmplitude(image: Bitmap): Unit?

    fun showAddRecordView(): Unit?
    fun hideAddRecordView(): Unit?

    fun showAdsBanner(): Unit?
    fun hideAdsBanner(): Unit?

    fun showDoneView(): Unit?
    fun hideDoneView(): Unit?
}
