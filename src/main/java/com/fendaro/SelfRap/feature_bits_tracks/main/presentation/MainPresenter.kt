/*
 * Drives the main screen. On resume it attaches the ecosystem banner, shows or hides it by
 * purchase state, chooses the bits or tracks tab and registers an offer navigator. A tab click
 * swaps fragments only when the tapped tab differs from the selected one. The studio button turns
 * the first stored sample into a cached mp3 path. It then saves a new track pointing at that path
 * and marks it as current before the view navigates.
 */
package com.fendaro.SelfRap.feature_bits_tracks.main.presentation

import android.content.Context
import android.widget.LinearLayout

import com.brimetor.ecosystem.OfferNavigator
import com.brimetor.ecosystem.data.EcosystemRepository
import com.fendaro.SelfRap.getDateFormatString
import com.fendaro.SelfRap.shared_data.manager.Manager
import com.fendaro.SelfRap.shared_data.pojo.Record
import com.fendaro.SelfRap.shared_data.pojo.Track
import com.fendaro.SelfRap.shared_utils.resourcesToFile

import java.util.ArrayList
import java.util.UUID

class MainPresenter(
    private val view: MainView,
    private val ecosystemRepository: EcosystemRepository,
    private val dataManager: Manager?)
{

    fun onCreate() {
        view.initView()
    }

    fun onResume(ecosystemBanner: LinearLayout) {

        ecosystemRepository.setViewContainerForBanner(ecosystemBanner)

        view.toggleVisibilityEcosystemBanner(ecosystemRepository.isProductPurchased())

        // The open-tracks flag works only once: it is cleared after use, so later resumes fall
        // back to bits, and a null manager always means bits.
        if (dataManager != null && dataManager.isNeedOpenTracksScreen()) {
            view.showTracksScreen()
            view.setSelectedItemIdTracks()
            dataManager.setNeedOpenTracksScreen(false)
        }
        else {
            view.showBitsScreen()
            view.setSelectedItemIdBits()
        }

        // Only navigateToOffer does anything here; the start-offer callbacks are left empty.
        ecosystemRepository.setNavigator(object : OfferNavigator {
            override fun onStartOfferClosed() {}
            override fun navigateToStartOffer() {}
            override fun navigateToOffer() {
                view.goToOffer()
            }
        })
    }

    fun onClickBits(clickedItemId: Int, selectedItemId: Int) {

        if (clickedItemId == selectedItemId)
            return

        view.showBitsScreen()
    }

    fun onClickTracks(clickedItemId: Int, selectedItemId: Int) {

        if (clickedItemId == selectedItemId)
            return

        view.showTracksScreen()
    }

    fun onClickStudio(context: Context) {
        val sample = dataManager?.getAllSamples()?.get(0)
        val fileMp3 = sample!!.fileMp3.toInt()
        val fileName = sample.name
        val fileShortName = resourcesToFile(fileMp3, fileName, context)
        // Example: a short name of beat gives <cacheDir>/beat.mp3.
        val bitPath = context.cacheDir.toString() + "/" + fileShortName + ".mp3"
        goToStudioScreen(sample.pic, bitPath)
    }

    private fun goToStudioScreen(bitPreviewId: Int, bitPath: String) {

        val records = ArrayList<Record>()
        val recordId = UUID.randomUUID().toString()
        // Each new track starts with one record under a fresh UUID and an empty second field.
        records.add(Record(recordId, ""))
        val trackId = UUID.randomUUID().toString()
        val createDate = getDateFormatString() // track + date
        val trackName = "TRACK-$createDate"
        val track = Track(trackId, trackName, records)
            .apply {
                setBitPath(bitPath)
                setBitPreviewId(bitPreviewId)
            }

        // The track is saved and set as the current track id before navigation, so both are in
        // place when the studio screen starts.
        dataManager?.addTrack(track)
        dataManager?.setTrackId(trackId)
        view.goToStudioScreen()
    }

}
