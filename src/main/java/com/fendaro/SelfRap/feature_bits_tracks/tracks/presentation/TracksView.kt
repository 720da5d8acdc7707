/*
 * Lists the screen actions a presenter drives: the track list and its count, the empty state, the
 * delete dialog, the player bar and navigation to other screens.
 */
package com.fendaro.SelfRap.feature_bits_tracks.tracks.presentation

import com.fendaro.SelfRap.shared_data.pojo.Track

interface TracksView {
    fun initView()
    fun showEmptyLayout(): Unit?
    fun hideEmptyLayout(): Unit?
    fun hideDeleteDialog()
    fun showDeleteDialog()
    fun goToStudioScreen()
    fun goToSettingsScreen()
    fun setTheNumberOfTracks(numberOfTracks: String)
    /**
     * Gets the same list on every call; each item's playing flag and time text are changed in
     * place first.
     */
    fun setListOfTracks(listOfTracks: ArrayList<Track>)
    fun setPlayerProgress(progress: Int)
    fun setPlayerMaxValue(maxTime: Int)
    fun setPlayerTitle(title: String)
    fun showPlayer(): Unit?
    fun hidePlayer(): Unit?
    fun showPlayerPauseImage(): Unit?
    fun showPlayerPlayImage(): Unit?
    fun showText(text: String)
}
