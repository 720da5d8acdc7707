/*
 * Drives a mixing screen that plays a beat and up to four voice records in sync on five MADPlayer
 * instances, and on save mixes them into one file. onCreate loads the track from the Manager,
 * starts a 500 ms polling loop on the main thread, and draws the timeline and waveform from
 * player1, whose duration also sets the slider range. User actions toggle a shared isPlaying flag,
 * seek, or rebalance volume across all players together. checkPlayTime reads player1's position to
 * move the slider and to stop or loop at the end. Saving pauses playback, runs mix on every source
 * and stores the result before leaving.
 */
package com.fendaro.SelfRap.feature_mix.presentation

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.example.superpoweredengine.MADPlayer
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.feature_mix.utils.mix
import com.fendaro.SelfRap.shared_data.Input
import com.fendaro.SelfRap.shared_data.manager.Manager
import com.fendaro.SelfRap.shared_data.pojo.Track
import com.fendaro.SelfRap.shared_utils.drawAmplitude
import com.fendaro.SelfRap.shared_utils.drawTimeScale
import com.fendaro.SelfRap.shared_utils.pxFromDp

class MixPresenter(
        private val view: MixView,
        private val dataManager: Manager?,
        private val player1: MADPlayer,
        private val player2: MADPlayer,
        private val player3: MADPlayer,
        private val player4: MADPlayer,
        private val player5: MADPlayer
) {

    /**
     * Bound to the main looper, so checkPlayTime and its view calls run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Filled by loadBitAndRecords; stays null if dataManager is null or has no match, and most
     * later uses go through safe calls.
     */
    private var track: Track? = null

    private var isPlaying = false
    /**
     * Set while a seek from the slider is applied, so that checkPlayTime skips its progress
     * update.
     */
    private var changeProgressFromUser = false
    private var onRepeat = false
    /**
     * Guards onClickSave against starting a second mix while one is running.
     */
    private var savingInProgress = false

    // Same instance for posting and removing, so onDestroy can cancel it
    private val playRunnable = Runnable {
        checkPlayTime()
    }

    fun onCreate(id: String?, activity: Activity) {
        // Must come first: the durations and the waveform read below come from player1 after it
        // loads the beat.
        loadBitAndRecords(id)
        view.initView()
        // Starts the polling loop; checkPlayTime reposts itself on each run.
        handler.postDelayed(playRunnable, 500)
        drawTimelineAndAmplitude(activity)
        view.setPlayerMaxValue(player1.durationMs.toInt())
    }

    fun onPause() {
        onPlayerPause()
        isPlaying = false
        view.showPlayerPlayIcon()
    }

    fun onDestroy() {
        handler.removeCallbacks(playRunnable)
        onPlayerPause()
        view.clearImage()
    }

    private fun drawTimelineAndAmplitude(activity: Activity) {
        val wm = activity.windowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        val widthStream = size.x
        // The waveform fills the screen width and the height less 250 dp; the progress line below
        // is 5 dp shorter and 20 dp wide.
        val heightStream = size.y - pxFromDp(activity.resources, 250f).toInt()
        val timeLine = drawTimeScale(player1.durationMs.toInt(), activity, widthStream)
        view.setTimeline(timeLine)
        val colorAmplitude = activity.resources.getColor(R.color.freeBitsText)
        val amplitude = drawAmplitude(
                        player1.getWave(),
                        activity,
                        widthStream,
                        heightStream,
                        colorAmplitude)

        view.setAmplitude(amplitude)

        val progressHeight = size.y - pxFromDp(activity.resources, 255f).toInt()
        val progressWidth = pxFromDp(activity.resources, 20f).toInt()
        val progressLineBitmap = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_player_progress)
        val scaleProgressLine = Bitmap.createScaledBitmap(progressLineBitmap, progressWidth, progressHeight, false)
        val progressDrawable = BitmapDrawable(activity.resources, scaleProgressLine)
        view.setProgressImage(progressDrawable)
    }

    private fun loadBitAndRecords(id: String?) {
        track = dataManager?.getTrackById(id)
        // player1 always holds the beat, and it is loaded only when a path is set.
        if (!track?.bitPath.isNullOrEmpty()) {
            player1.load(track?.bitPath, 0, 0, false)
            player1.volume = 1f
        }
        if (track?.records == null) {
            return
        }
        // Records map in order to player2 through player5, so only the first four are loaded here,
        // while onClickSave still mixes every record.
        if (track?.records?.size!! >= 1) {
            player2.load(track?.records?.get(0)?.path ?: "", 0, 0, false)
            player2.volume = 1f
        }
        if (track?.records?.size!! >= 2) {
            player3.load(track?.records?.get(1)?.path ?: "", 0, 0, false)
            player3.volume = 1f
        }
        if (track?.records?.size!! >= 3) {
            player4.load(track?.records?.get(2)?.path ?: "", 0, 0, false)
            player4.volume = 1f
        }
        if (track?.records?.size!! >= 4) {
            player5.load(track?.records?.get(3)?.path ?: "", 0, 0, false)
            player5.volume = 1f
        }
    }

    fun onClickBack() {
        view.closeScreen()
    }

    fun onTrackProgressChanged(progress: Int) {
        changeProgressFromUser = true

        // Players are restarted first, each checked against the new position by
        // validatePlayerPlay, and then all five are moved to it.
        if (isPlaying) {
            onPlayerPlay(progress)
        }
        setPlayerPosition(progress.toDouble())

        changeProgressFromUser = false
    }

    fun onClickPlayPause() {
        isPlaying = !isPlaying
        if (isPlaying) {
            onPlayerPlay()
            view.showPlayerPauseIcon()
        } else {
            onPlayerPause()
            view.showPlayerPlayIcon()
        }
    }

    fun onClickSave(context: Context, activity: Activity) {
        if (savingInProgress) {
            return
        }

        savingInProgress = true

        // 1. Player pause
        onPlayerPause()
        // onPause also resets isPlaying and the icon, so the screen shows stopped playback while
        // mixing.
        onPause()

        // 2. Show progress dialog
        view.showProgressDialog()

        val inputs = ArrayList<Input>(4)

        //Add bit
        if (track?.bitPath != null) {
            inputs.add(Input(Uri.parse(track?.bitPath?.replace("http://", "https://"))))
        }

        // Add records
        track?.records?.forEach {
            inputs.add(Input(Uri.parse(it.path)))
        }

        // The result goes to the cache dir and is named by track id, for example
        // <cacheDir>/42.mp3.
        val outputPath = "${context.cacheDir}/${track?.id}.mp3"
        mix(context, inputs, outputPath, { progress -> onProgress(activity, progress) }, { onEnd(activity, outputPath) })
    }

    private fun onProgress(activity: Activity, inputProgress: Double) {
        activity.runOnUiThread {
            // inputProgress is read as a fraction: 0.437 becomes 43 (truncated) and is shown as
            // "43%".
            val progress = (inputProgress * 100).toInt()
            val title = "${progress}%"
            view.setTitleToProgressDialog(title)
        }
    }

    private fun onEnd(activity: Activity, trackFilePath: String) {
        // Both callbacks switch to the UI thread, whatever thread mix calls them on.
        activity.runOnUiThread {
            track?.setTrackPath(trackFilePath)
            // The stored duration is the longest of the five players, so a record longer than the
            // beat sets it.
            track?.setDuration(getMaxDuration())
            dataManager?.addTrack(track)

            view.goToSaveActivity(track?.id)
            view.hideProgressDialog()

            view.closeScreen()
        }
    }

    fun onVolumeChanged(value: Int) {
        var mainVolume = 1f
        var otherVolume = 1f

        // value >= 50 lowers the bit: (1 - value / 100) * 2; value < 50 lowers the records: value * 2 / 100
        if (value >= 50) {
            // For example, value 75 gives the beat 0.5 with records at full volume, value 25 gives
            // records 0.5 with the beat at full volume, and value 50 leaves both at 1.
            mainVolume = (200 - (value * 2)) / 100f
        } else if (value < 50) {
            otherVolume = value * 2 / 100f
        }
        player1.volume = mainVolume
        player2.volume = otherVolume
        player3.volume = otherVolume
        player4.volume = otherVolume
        player5.volume = otherVolume
    }

    private fun checkPlayTime() {
        // Reposted before any early return, so the 500 ms loop keeps running until onDestroy
        // removes it.
        handler.postDelayed(playRunnable, 500)

        if (!isPlaying) return
        if (changeProgressFromUser) return
        val currentTime = player1.positionMs.toInt()
        val maxValue = player1.durationMs.toInt()
        view.setPlayerMaxValue(maxValue)
        view.setPlayerProgress(currentTime)
        // Guards a duration of 0, such as nothing loaded in player1; otherwise position 0 would
        // match the end check below.
        if (maxValue == 0) return
        // The end is detected within 600 ms either side of player1's duration: for 180000 ms,
        // positions 179400 to 180600 count. With repeat on, all players seek to 0 and play again;
        // otherwise they stop at 0 and the play icon returns.
        if (currentTime >= maxValue - 600 && currentTime <= maxValue + 600) {
            if (onRepeat) {
                setPlayerPosition(0.0)
                onPlayerPlay()
                isPlaying = true
                view.setPlayerProgress(0)
            } else {
                setPlayerPosition(0.0)
                onPlayerPause()
                isPlaying = false
                view.setPlayerProgress(0)
                view.showPlayerPlayIcon()
            }
        }
    }

    fun onClickRepeat() {
        onRepeat = !onRepeat
        if (onRepeat) {
            view.showRepeatActive()
        } else {
            view.showRepeatInactive()
        }
    }

    private fun onPlayerPause() {
        player1.pause()
        player2.pause()
        player3.pause()
        player4.pause()
        player5.pause()
    }

    /**
     * The default of 0 starts every player from its current position; a seek passes its target, so
     * players too short for it stay paused.
     */
    private fun onPlayerPlay(progress: Int = 0) {
        validatePlayerPlay(progress, player1)
        validatePlayerPlay(progress, player2)
        validatePlayerPlay(progress, player3)
        validatePlayerPlay(progress, player4)
        validatePlayerPlay(progress, player5)
    }

    private fun validatePlayerPlay(progress: Int, player: MADPlayer) {
        // For example, progress 90000 against a 60000 ms record pauses that player, while progress
        // equal to the duration still plays.
        if (progress <= player.durationMs) {
            player.play(false)
        } else {
            player.pause()
        }
    }

    private fun setPlayerPosition(position: Double) {
        // All five seek together so that the beat and the records stay aligned.
        player1.setPosition(position, false, false)
        player2.setPosition(position, false, false)
        player3.setPosition(position, false, false)
        player4.setPosition(position, false, false)
        player5.setPosition(position, false, false)
    }

    private fun getMaxDuration(): Double {
        return listOf(player1.durationMs, player2.durationMs, player3.durationMs, player4.durationMs, player5.durationMs).maxOrNull() ?: 0.0
    }
}
