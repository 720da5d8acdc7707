package com.fendaro.SelfRap.feature_bits_tracks.tracks.presentation

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.example.superpoweredengine.MADPlayer
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.shared_data.manager.Manager
import com.fendaro.SelfRap.shared_data.pojo.Track
import com.fendaro.SelfRap.shared_utils.applyTimePattern

class TracksPresenter(private val view: TracksView,
                      private val dataManager: Manager?,
                      private val player: MADPlayer) {

    private var isPlaying = false
    private var changeProgressFromUser = false
    private var deletePosition = -1
    private var playingPosition = -1
    private val handler = Handler(Looper.getMainLooper())
    private val playRunnable = Runnable { checkPlayTime() }

    private lateinit var listOfTracks: ArrayList<Track>

    fun onViewCreated() {
        view.initView()
        loadListOfTracks()
    }

    fun onResume() {
        // start polling the playback position every second
        handler.postDelayed(playRunnable, 1000)
    }

    fun onPause() {
        // Stops polling before pausing so no tick updates the view while hidden; the row and the
        // player bar then show the paused track.
        handler.removeCallbacks(playRunnable)
        player.pause()
        isPlaying = false
        view.showPlayerPlayImage()
        if (playingPosition != -1) listOfTracks[playingPosition].isPlaying = false
        view.setListOfTracks(listOfTracks)
    }

    private fun loadListOfTracks() {
        listOfTracks = ArrayList()
        dataManager?.let { manager ->
            manager.allTracks?.let { tracks ->
                for (item in tracks) {
                    item.isPlaying = false
                    // Null durations show as zero time.
                    item.time = (item.duration ?: 0).toInt().applyTimePattern()
                    listOfTracks.add(item)
                }
            }
        }
        if (listOfTracks.isEmpty()) {
            view.showEmptyLayout()
        } else {
            view.hideEmptyLayout()
        }
        view.setTheNumberOfTracks(listOfTracks.size.toString())
        view.setListOfTracks(listOfTracks)
    }

    // on event: delete the selected track & call loadListOfTracks() function again
    fun onClickDeleteTrack() {
        isPlaying = false
        player.pause()
        view.hidePlayer()
        // deletePosition comes from onClickOptions and stays -1 until then.
        dataManager?.deleteTrack(listOfTracks[deletePosition].id)
        // Reloading rebuilds the list and resets every playing flag; nothing plays now.
        playingPosition = -1
        loadListOfTracks()
        view.hideDeleteDialog()
    }

    fun onClickCancelDelete() {
        view.hideDeleteDialog()
    }

    fun onClickPlayerPlayPause() {
        togglePlayPause()
    }

    // on event: play/pause the clicked song
    fun onClickPlayPause(position: Int, context: Context) {
        val trackPath = listOfTracks[position].trackPath
        if (trackPath.isNullOrEmpty()) {
            val warningMessage: String = context.resources.getString(R.string.not_mixed)
            view.showText(warningMessage)
            return
        }
        // Clicking the current track only pauses or resumes; a different track is loaded from the
        // start.
        if (playingPosition == position) {
            togglePlayPause()
        } else {
            startPlaying(position)
        }
        // Set after the branch, so the toggle check compares against the previous track.
        playingPosition = position
    }

    // pause or resume the song
    private fun togglePlayPause() {
        isPlaying = !isPlaying
        if (isPlaying) {
            player.play(false)
            view.showPlayerPauseImage()
        } else {
            player.pause()
            view.showPlayerPlayImage()
        }
        // Requires playingPosition to be set, so the player bar toggle assumes a track was started
        // first.
        listOfTracks[playingPosition].isPlaying = isPlaying
        view.setListOfTracks(listOfTracks)
    }

    // load and start playing the clicked song, resetting the time text of every track
    private fun startPlaying(position: Int) {
        val trackPath = listOfTracks[position].trackPath
        // Loads at offset 0 each time, so switching tracks never resumes a previous position.
        player.load(trackPath, 0, 0, false)
        player.play(false)
        isPlaying = true

        view.showPlayer()
        view.showPlayerPauseImage()
        val name = listOfTracks[position].name
        view.setPlayerTitle(name!!)

        // Clears every row's playing flag and restores its full duration text, so only the new
        // track shows progress.
        for (item in listOfTracks) {
            item.isPlaying = false
        }

        for (item in listOfTracks) {
            item.time = (item.duration ?: 0).toInt().applyTimePattern()
        }

        listOfTracks[position].isPlaying = true
        view.setListOfTracks(listOfTracks)
    }

    fun onClickOptions(adapterPosition: Int) {
        deletePosition = adapterPosition
        view.showDeleteDialog()
    }

    fun onTitleClick(position: Int) {
        // remember the clicked track's id for the studio screen
        val trackId = listOfTracks[position].id
        dataManager?.setTrackId(trackId)
        view.goToStudioScreen()
    }

    // seek the player to the position chosen by the user and update the time text
    fun onProgressChanged(progress: Int) {
        // Seek events can arrive before onViewCreated has loaded the list.
        if (!this::listOfTracks.isInitialized) return

        // Set while seeking so checkPlayTime skips its update; both run on the main thread, so
        // this only spans the synchronous body.
        changeProgressFromUser = true

        player.setPosition(progress.toDouble(), false, false)

        // Indexing the list with playingPosition -1 throws IndexOutOfBoundsException from
        // ArrayList, which this catch does not cover.
        try {
            listOfTracks[playingPosition].time = progress.applyTimePattern()
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
        }

        view.setListOfTracks(listOfTracks)

        changeProgressFromUser = false
    }

    private fun checkPlayTime() {
        // keep checking if adding time to the track or the track finished
        handler.postDelayed(playRunnable, 1000)

        if (!isPlaying) return

        if (changeProgressFromUser) return

        var progress = player.positionMs.toInt()
        var maxTime = player.durationMs.toInt()

        // set the time text view to the current time
        listOfTracks[playingPosition].time = progress.applyTimePattern()
        view.setListOfTracks(listOfTracks)

        // set the sb max value
        view.setPlayerMaxValue(maxTime)
        view.setPlayerProgress(progress)

        // With no duration known, the end check is skipped, since every position would fall within
        // range of zero.
        if (maxTime == 0) return

        // check if the progress at end
        progress = maxTime - progress
        // Within 1100 ms of the end counts as finished, since polling only runs once a second and
        // could otherwise skip past the exact end. Example: maxTime 180000, progress 179200 gives
        // 800, inside the range.
        if (progress in -1100..1100) {
            // pause the player and reset the progress
            player.pause()
            player.setPosition(0.0, false, false)

            isPlaying = false

            // update the time again
            listOfTracks[playingPosition].time = (listOfTracks[playingPosition].duration ?: 0).toInt().applyTimePattern()
            listOfTracks[playingPosition].isPlaying = false
            view.setListOfTracks(listOfTracks)

            view.setPlayerProgress(0)
            view.showPlayerPlayImage()
        }
    }

    fun onClickSettings() {
        view.goToSettingsScreen()
    }
}
