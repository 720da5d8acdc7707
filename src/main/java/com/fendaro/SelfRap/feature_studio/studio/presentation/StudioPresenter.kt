/*
 * Runs the studio screen. It loads a stored track, plays its bit on player1 alongside up to four
 * recorded takes on player2 to player5, records new takes into list slots and saves the track back
 * through the manager. onViewCreated must run first, because it sets the lateinit track, the
 * screen-derived sizes and the slot-to-player map that every later handler reads. listOfRecords is
 * the shared state: its indexes key playersHashMap and amplitudeHashMap, and saveTrackToDb copies
 * it into track.records. A main-looper handler polls playback every second, and an RxJava interval
 * samples the recorder every 50 ms; onDestroyView stops both.
 */
package com.fendaro.SelfRap.feature_studio.studio.presentation

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import com.example.superpoweredengine.MADPlayer
import com.brimetor.ecosystem.OfferNavigator
import com.brimetor.ecosystem.data.EcosystemRepository
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.feature_studio.studio.data.StudioRepository
import com.fendaro.SelfRap.shared_data.manager.Manager
import com.fendaro.SelfRap.shared_data.pojo.Record
import com.fendaro.SelfRap.shared_data.pojo.Track
import com.fendaro.SelfRap.shared_utils.applyTimePattern
import com.fendaro.SelfRap.shared_utils.drawAmplitude
import com.fendaro.SelfRap.shared_utils.drawTimeScale
import com.fendaro.SelfRap.shared_utils.pxFromDp
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * player1 is loaded only with the bit path. player2 to player5 are handed to record slots by
 * addPlayerByPosition. dataManager may be null, but onViewCreated asserts with !! that a track was
 * found.
 */
class StudioPresenter(
    private val dataManager: Manager?,
    private val view: StudioView,
    private val ecosystem: EcosystemRepository,
    private val repository: StudioRepository,
    private val player1: MADPlayer,
    private val player2: MADPlayer,
    private val player3: MADPlayer,
    private val player4: MADPlayer,
    private val player5: MADPlayer
) {

    /**
     * Recorder amplitude samples for the take in progress, one per 50 ms tick. The list is cleared
     * in startRecord and redrawn in full on every tick.
     */
    private val listOfAmplitudes = arrayListOf<Float>()
    /**
     * Record slots shown in the list. onClickAddRecord stops adding at four, and the indexes here
     * are the keys of both hash maps below.
     */
    private val listOfRecords = ArrayList<Record>(4)
    private val playersHashMap = HashMap<Int, MADPlayer>()
    private val amplitudeHashMap = HashMap<Int, Bitmap>()
    /**
     * Bound to the main looper, so checkPlayTime runs on the main thread and can touch the view
     * directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * checkPlayTime posts this runnable again each time it runs, so one post starts a loop that
     * only removeCallbacks in onDestroyView ends.
     */
    private val playRunnable = Runnable {
        checkPlayTime()
    }
    /**
     * bitmap1 holds the bit waveform and is reused on later loads. bitmap2 to bitmap5 are the
     * candidates addAmplitudeBitmapByPosition picks from.
     */
    private var bitmap1: Bitmap? = null
    private var bitmap2: Bitmap? = null
    private var bitmap3: Bitmap? = null
    private var bitmap4: Bitmap? = null
    private var bitmap5: Bitmap? = null
    private lateinit var track: Track
    /**
     * The subscription starts at construction, so ticks begin before onViewCreated.
     * checkRecordAmplitude returns at once while isRecording is false.
     */
    private val recordTimerDisposable: Disposable = Observable.interval(50, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            checkRecordAmplitude()
        }

    private var isPlaying: Boolean = false
    /**
     * Slot that recording targets, set when a slot's record button is pressed. startRecord,
     * stopRecord and checkRecordAmplitude all index listOfRecords with it.
     */
    private var clickedRecordPosition: Int = 0
    /**
     * X of the last touch-down; drags are measured from it.
     */
    private var startX: Float = 1f
    private var isRepeating = false
    private var timelineBitmap: Bitmap? = null
    private var isRecording: Boolean = false
    /**
     * Milliseconds recorded so far, advanced by 50 on each amplitude tick.
     */
    private var recordTime: Int = 0
    /**
     * player1 position when the take began; adding recordTime gives the bit position reached.
     */
    private var recordStartMs: Double = 0.0
    private var amplitudeWidth: Int = 1
    private var amplitudeHeight: Int = 1
    /**
     * Progress-line margin in px at time 0, and the timeline origin in both position and margin
     * conversions.
     */
    private var progressLeftMargin: Int = 1
    private var screenWidth: Int = 1

    /**
     * Sizes are computed before any waveform is drawn. The bit is loaded into player1 before the
     * records, because each record waveform is drawn with player1.durationMs.
     */
    fun onViewCreated(activity: Activity) {
        view.initView()
        calculateAmplitudeSize(activity)
        handler.postDelayed(playRunnable, 1000)

        val trackId = dataManager?.trackId
        track = dataManager?.getTrackById(trackId)!!

        if (track.bitPreviewId == 0)
            view.setBitPreview(R.drawable.ic_pause)
        else view.setBitPreview(track.bitPreviewId)

        val bitPath = track.bitPath
        loadBitInfo(activity, bitPath)

        // Players past the stored record count get an empty path. For example, with one record
        // player3 to player5 get an empty path, while the loop below loads player2.
        if (track.records.size == 0) {
            player2.load("", 0, 0, false)
            player3.load("", 0, 0, false)
            player4.load("", 0, 0, false)
            player5.load("", 0, 0, false)
        }

        if (track.records.size == 1) {
            player3.load("", 0, 0, false)
            player4.load("", 0, 0, false)
            player5.load("", 0, 0, false)
        }

        if (track.records.size == 2) {
            player4.load("", 0, 0, false)
            player5.load("", 0, 0, false)
        }

        if (track.records.size == 3) {
            player5.load("", 0, 0, false)
        }

        // Slots are filled in index order from an empty map, so record 0 gets player2, record 1
        // gets player3, and so on. A waveform is drawn only when the player has wave data and the
        // record has a path.
        for (index in track.records.indices) {
            addPlayerByPosition(index)
            val player = getPlayerByPosition(index)
            player?.load(track.records[index].path, 0, 0, false)
            addAmplitudeBitmapByPosition(index)
            var bitmap = getAmplitudeBitmapByPosition(index)
            val wave = player?.wave
            if (wave != null && track.records[index].path.isNotEmpty())
                bitmap = drawAmplitude(
                    wave,
                    (0.73 * screenWidth).toInt(),
                    amplitudeHeight,
                    color = null,
                    inputBitmap = null,
                    player?.durationMs?.toInt(),
                    player1.durationMs.toInt()
                )

            // Only id and path are taken from the stored record; the waveform is attached
            // separately.
            val record = Record(track.records[index].id, track.records[index].path)
            record.amplitude = bitmap
            listOfRecords.add(record)
        }
        view.setListOfRecords(listOfRecords)

        // Sets the Done view's visibility for the loaded state; the result is not used here.
        checkRecordsIsEmpty()
        handleDrawTimeline(activity)
        view.moveProgressLine(progressLeftMargin)
    }

    /**
     * Example: a 1080 px wide screen gives amplitudeWidth 712 and progressLeftMargin 259 minus
     * half of 23 dp in px.
     */
    private fun calculateAmplitudeSize(activity: Activity) {
        val display = activity.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        screenWidth = size.x
        amplitudeWidth = (0.66 * screenWidth).toInt()
        amplitudeHeight = pxFromDp(activity.resources, 100f).toInt()
        progressLeftMargin = (0.24 * screenWidth).toInt() - pxFromDp(activity.resources, 23f).toInt() / 2
    }

    /**
     * An empty bitPath disables mute and shows the tooltips. Otherwise the volume is reset to 1
     * and mute is unchecked, so a new bit starts audible. bitmap1 is created once, then passed
     * back as inputBitmap on later calls.
     */
    private fun loadBitInfo(activity: Activity, bitPath: String) {
        player1.load(bitPath, 0, 0, false)
        if (bitPath.length == 0) {
            view.enableMuteView(false)
            view.showTrackTooltips()
        } else {
            view.enableMuteView(true)
            view.hideTrackTooltips()
            player1.volume = 1f
            view.hideMuteView()
            view.checkedMuteView(false)
            val wave = player1.wave
            if (bitmap1 == null) bitmap1 = drawAmplitude(
                wave, amplitudeWidth, amplitudeHeight, activity.resources.getColor(R.color.freeBitsText),
                inputBitmap = null, currentTime = null, player1.durationMs.toInt()
            )
            else drawAmplitude(
                wave, amplitudeWidth, amplitudeHeight, activity.resources.getColor(R.color.freeBitsText),
                bitmap1, currentTime = null, player1.durationMs.toInt()
            )
            view.setTrackAmplitude(bitmap1!!)
        }
        view.moveProgressLine(progressLeftMargin)
    }

    /**
     * The time scale spans 79% of screen width and 30 dp of height and is labelled from
     * player1.durationMs. Like bitmap1, it is created on first use and later passed back to be
     * redrawn.
     */
    private fun handleDrawTimeline(activity: Activity) {
        val display = activity.windowManager.defaultDisplay
        val size =  Point()
        display.getSize(size)
        val width = (0.79 * size.x).toInt()
        val height = pxFromDp(activity.resources, 30f).toInt()
        val durationMs = player1.durationMs
        if (timelineBitmap == null)
            timelineBitmap = drawTimeScale(durationMs.toInt(), activity.applicationContext, timelineBitmap, width, height)
        else drawTimeScale(durationMs.toInt(), activity.applicationContext, timelineBitmap)
        view.setTimeline(timelineBitmap!!)
    }

    /**
     * Saves before closing so slot changes persist.
     */
    fun onClickBack() {
        saveTrackToDb()
        view.closeCurrentScreen()
    }

    fun onClickPremiumBanner() {
        ecosystem.setOfferPlace("mini_banner")
        ecosystem.logEvent("Mini.offer")
    }

    /**
     * Done is refused with a message unless some record has a path and a bit path is set. This is
     * the same test that sets the Done view's visibility.
     */
    fun onClickDone(context: Context) {
        val isEmpty = checkRecordsIsEmpty()
        if (isEmpty) {
            val text = context.resources.getString(R.string.empty_records)
            view.showText(text)
            return
        }
        saveTrackToDb()
        view.goToMixActivity(track.id)
        view.closeCurrentScreen()
    }

    /**
     * Without the purchase only one slot is allowed, and a second add records an offer place and
     * logs an event instead. A new slot has a random id and an empty path until a take is
     * recorded; at four slots the add control is hidden.
     */
    fun onClickAddRecord() {
        if (!ecosystem.isProductPurchased() && listOfRecords.size >= 1) {
            ecosystem.setOfferPlace("add_studio_track")
            ecosystem.logEvent("studio.choose.add.track")
        } else {
            if (listOfRecords.size < 4) {
                val record = Record(UUID.randomUUID().toString(), "")
                listOfRecords.add(record)
                view.setListOfRecords(listOfRecords)
                if (listOfRecords.size == 4)
                    view.hideAddRecordView()
                saveTrackToDb()
            }
        }
    }

    /**
     * The flag is flipped first; onPlay and onPausePlayer then set it again explicitly.
     */
    fun onClickPlayPause() {
        isPlaying = !isPlaying
        if (isPlaying)
            onPlay()
        else onPausePlayer()
    }

    /**
     * All players are moved to player1's current position, both before and after starting, so the
     * takes line up with the bit.
     */
    private fun onPlay() {
        isPlaying = true
        val position = player1.positionMs
        setPlayerPosition(position)
        onPlayerPlay()
        setPlayerPosition(position)
        view.showPlayerPauseIcon()
    }

    private fun onPausePlayer() {
        isPlaying = false
        onPlayerPause()
        view.showPlayerPlayIcon()
    }

    /**
     * Playback stops, and a running take is finished and saved through stopRecord.
     */
    fun onPause() {
        onPausePlayer()
        if (isRecording) {
            stopRecord()
        }
    }

    fun onClickRepeat() {
        isRepeating = !isRepeating
        if (isRepeating)
            view.showRepeatActive()
        else view.showRepeatInactive()
    }

    /**
     * Mutes only the bit player; record players are muted per slot in onClickItemMuteRecord.
     */
    fun onClickTrackMute(checked: Boolean) {
        if (checked) {
            player1.volume = 0f
            view.showMuteView()
        } else {
            player1.volume = 1f
            view.hideMuteView()
        }
    }

    fun onClickShowBits() = view.showListOfTracks()

    /**
     * Changing the bit reloads player1 and redraws its waveform and time scale, then saves. All
     * players are left paused with the play icon shown.
     */
    fun onBitSelected(activity: Activity, bitPath: String, bitImageResourcesId: Int) {
        view.hideListOfTracks()
        track.bitPreviewId = bitImageResourcesId
        view.setBitPreview(bitImageResourcesId)
        track.bitPath = bitPath
        loadBitInfo(activity, bitPath)
        handleDrawTimeline(activity)
        saveTrackToDb()
        onPlayerPause()
        isPlaying = false
        view.showPlayerPlayIcon()
    }

    /**
     * The flag is stored on the Record, so it survives list redraws and saves. The volume goes to
     * the slot's mapped player; a slot with no player has no player to change.
     */
    fun onClickItemMuteRecord(position: Int, muteActive: Boolean) {
        listOfRecords[position].isMuteActive = muteActive
        view.setListOfRecords(listOfRecords)
        val volume = if (muteActive) 0f else 1f
        getPlayerByPosition(position)?.volume = volume
    }

    /**
     * Only one slot can be active: every flag is cleared before the pressed slot receives
     * recordActive. Turning it off finishes the take through stopRecord.
     */
    fun onClickItemStartRecord(position: Int, recordActive: Boolean) {
        clickedRecordPosition = position
        recordTime = 0
        for (record in listOfRecords) {
            record.isRecordActive = false
        }
        listOfRecords[position].isRecordActive = recordActive
        view.setListOfRecords(listOfRecords)
        if (recordActive) view.showRecordTimer()
        else stopRecord()
    }

    /**
     * Ignored during playback. The removed slot's player is silenced before the maps are shifted,
     * so later slots keep indexes that match listOfRecords after removeAt.
     */
    fun onClickItemCross(position: Int) {
        if (isPlaying) return
        listOfRecords.removeAt(position)
        view.setListOfRecords(listOfRecords)
        if (listOfRecords.size  < 4) view.showAddRecordView()
        checkRecordsIsEmpty()
        getPlayerByPosition(position)?.volume = 0f
        removePlayerByPosition(position)
        removeAmplitudeBitmapByPosition(position)
        saveTrackToDb()
    }

    /**
     * Recording starts only after the view reports permission, through permissionAlreadyGranted or
     * permissionGranted, which both call toggleRecord.
     */
    fun onClickRecordTimer() {
        view.checkPermission()
    }

    fun permissionAlreadyGranted(context: Context) {
        toggleRecord(context)
    }

    fun permissionNotYetGranted() {
        view.requestPermission()
    }

    fun permissionGranted(context: Context) {
        toggleRecord(context)
    }

    fun permissionDenied() {
//        no-op
    }

    /**
     * The runnable is reposted before any return, so polling continues while paused. A zero
     * duration returns after the line moves, skipping the end check. The end window runs 1100 ms
     * either side of the duration, which is wider than the 1000 ms poll gap.
     */
    private fun checkPlayTime() {
        handler.postDelayed(playRunnable, 1000)
        if (!isPlaying) return
        val position = player1.positionMs.toInt()
        val duration = player1.durationMs.toInt()
        val margin = calculatePlayerProgressLineMargin(position, duration).toInt()
        view.moveProgressLine(margin)
        if (duration == 0) {
            return
        } else if (position >= duration - 1100 && position <= duration + 1100) {
            // Playback has reached the end of the beat: restart or stop
            if (isRepeating) {
                setPlayerPosition(0.0)
                onPlayerPlay()
                isPlaying = true
                view.moveProgressLine(progressLeftMargin)
                return
            } else {
                setPlayerPosition(0.0)
                onPlayerPause()
                isPlaying = false
                view.moveProgressLine(progressLeftMargin)
                view.showPlayerPlayIcon()
            }
        }
    }

    /**
     * Each call flips isRecording. Starting also starts playback from the current position, so the
     * take is recorded over the bit; stopping pauses it.
     */
    private fun toggleRecord(context: Context) {
        isRecording = !isRecording
        if (isRecording) {
            onPlay()
            startRecord(context)
        } else {
            stopRecord()
            onPausePlayer()
        }
    }

    /**
     * The slot's waveform entry is prepared and shown before the recorder starts. On success,
     * recordStartMs and the slot's path are set, which the tick and stopRecord then use.
     */
    private fun startRecord(context: Context) {
        listOfAmplitudes.clear()
        addAmplitudeBitmapByPosition(clickedRecordPosition)
        listOfRecords[clickedRecordPosition].amplitude = getAmplitudeBitmapByPosition(clickedRecordPosition)
        view.setListOfRecords(listOfRecords)
        val file = repository.getFile(context)
        // A recording that did not begin is undone as if stopped, so the slot keeps its take.
        if (!repository.startRecording(file.path)) {
            toggleRecord(context)
            return
        }
        recordStartMs = player1.positionMs
        listOfRecords[clickedRecordPosition].path = file.path
        view.showTimerTime()
    }

    /**
     * Clears isRecording directly, so when called from a tick or from onPause, the next
     * toggleRecord starts a new take.
     */
    private fun stopRecord() {
        isRecording = false
        repository.stopRecording()
        view.hideTimerTime()
        view.hideRecordTimer()
        recordTime = 0
        listOfRecords[clickedRecordPosition].isRecordActive = false
        view.setListOfRecords(listOfRecords)
        val path = listOfRecords[clickedRecordPosition].path
        // The slot keeps its player, or gets one if it has none, and it is reloaded with the new
        // file, so the take is audible on the next play.
        if (getPlayerByPosition(clickedRecordPosition) == null) addPlayerByPosition(clickedRecordPosition)
        val player = getPlayerByPosition(clickedRecordPosition)
        player?.let {
            it.load(path, 0, 0, false)
            it.volume = 1f
        }
        checkRecordsIsEmpty()
        saveTrackToDb()
    }

    /**
     * Each tick appends the recorder's max amplitude and redraws the slot's waveform from all
     * samples so far. A null or empty bit path returns before the limit check. Example: a take
     * started at 10000 ms on a 30000 ms bit stops when recordTime reaches 19950.
     */
    private fun checkRecordAmplitude() {
        if (!isRecording) return
        val maxAmplitude = repository.getMaxAmplitude()
        listOfAmplitudes.add(maxAmplitude.toFloat())
        var bitmap = getAmplitudeBitmapByPosition(clickedRecordPosition)
        val drawWidth = (0.73 * screenWidth).toInt()
        if (bitmap == null) bitmap = drawAmplitude(listOfAmplitudes, drawWidth, amplitudeHeight, null,
            inputBitmap = null, recordTime, player1.durationMs.toInt()
        )
        else drawAmplitude(listOfAmplitudes, drawWidth, amplitudeHeight, null, bitmap,
            recordTime, player1.durationMs.toInt()
        )

        listOfRecords[clickedRecordPosition].amplitude = bitmap
        view.setListOfRecords(listOfRecords)
        recordTime += 50
        view.setTimerTime(recordTime.applyTimePattern())
        if (track.bitPath == null || track.bitPath.isEmpty()) return
        // Recording stops one tick (50 ms) before the beat ends, counted from the beat position it
        // started at. Without a beat, recording has no automatic limit.
        if (recordStartMs + recordTime >= player1.durationMs - 50) {
            stopRecord()
        }
    }

    /**
     * Returns false and shows Done at the first record with a path, provided the bit path is set.
     * Otherwise it hides Done and returns true, so takes without a bit still count as empty.
     */
    private fun checkRecordsIsEmpty() :Boolean {
        for (record in listOfRecords) {
            if (record.path.isNotEmpty()){
                if (track.bitPath.isNotEmpty()) {
                    view.showDoneView()
                    return false
                }
            }
        }
        view.hideDoneView()
        return true
    }

    private fun onPlayerPause() {
        player1.pause()
        player2.pause()
        player3.pause()
        player4.pause()
        player5.pause()
    }

    /**
     * A take is started only if its duration exceeds player1's position. For example, at 20000 ms
     * a 15000 ms take stays paused while a 25000 ms take plays.
     */
    private fun onPlayerPlay() {
        player1.play(false)
        val position = player1.positionMs
        if (player2.durationMs > position) player2.play(false)
        if (player3.durationMs > position) player3.play(false)
        if (player4.durationMs > position) player4.play(false)
        if (player5.durationMs > position) player5.play(false)
    }

    /**
     * All five players get the same position so the takes stay aligned with the bit.
     */
    private fun setPlayerPosition(position: Double) {
        player1.setPosition(position, false, false)
        player2.setPosition(position, false, false)
        player3.setPosition(position, false, false)
        player4.setPosition(position, false, false)
        player5.setPosition(position, false, false)
    }

    private fun getPlayerByPosition(position: Int): MADPlayer? = playersHashMap[position]

    // Shifts the players after the removed slot one position down
    private fun removePlayerByPosition(position: Int) {
        // Keys after the removed slot shift down by one so player keys keep matching listOfRecords
        // indexes after removeAt. A slot without a player stays without one, and key 4 is the
        // highest slot it reads.
        playersHashMap.remove(position)
        var i = position
        // Example: with slots 0 to 3 and slot 1 removed, key 2 moves to 1, key 3 moves to 2, and
        // key 3 ends empty.
        while (i <= 3) {
            val key = i + 1
            val value = playersHashMap[key]
            if (value != null) playersHashMap[i] = value
            playersHashMap.remove(key)
            i += 1
        }
    }

    // Maps the slot to the first record player not used by another slot
    private fun addPlayerByPosition(position: Int) {
        // Availability is checked against keys 0 to 3 only; when all four are taken, the slot is
        // given player5 as well.
        when {
            isPlayerAvailable(player2) -> playersHashMap[position] = player2
            isPlayerAvailable(player3) -> playersHashMap[position] = player3
            isPlayerAvailable(player4) -> playersHashMap[position] = player4
            isPlayerAvailable(player5) -> playersHashMap[position] = player5
            else -> playersHashMap[position] = player5
        }
    }

    private fun isPlayerAvailable(player: MADPlayer) =
        player != playersHashMap[0] &&
                player != playersHashMap[1] &&
                player != playersHashMap[2] &&
                player != playersHashMap[3]

    private fun getAmplitudeBitmapByPosition(position: Int): Bitmap? = amplitudeHashMap[position]

    /**
     * Shifts later waveform bitmaps down one key after a removal, the same way
     * removePlayerByPosition shifts players.
     */
    private fun removeAmplitudeBitmapByPosition(position: Int) {
        amplitudeHashMap.remove(position)
        var i = position
        while (i <= 3) {
            val key = i + 1
            val value = amplitudeHashMap[key]
            if (value != null) amplitudeHashMap[i] = value
            amplitudeHashMap.remove(key)
            i += 1
        }
    }

    /**
     * Picks the first of bitmap2 to bitmap5 that keys 0 to 3 don't hold, and stores it only when
     * it is non-null. A slot with no entry keeps whatever amplitude its Record already has.
     */
    private fun addAmplitudeBitmapByPosition(position: Int) {
        val bitmap = when {
            isAmplitudeBitmapAvailable(bitmap2) -> bitmap2
            isAmplitudeBitmapAvailable(bitmap3) -> bitmap3
            isAmplitudeBitmapAvailable(bitmap4) -> bitmap4
            isAmplitudeBitmapAvailable(bitmap5) -> bitmap5
            else -> bitmap5
        }
        if (bitmap != null) amplitudeHashMap[position] = bitmap
    }

    private fun isAmplitudeBitmapAvailable(bitmap: Bitmap?) =
        bitmap != amplitudeHashMap[0] &&
                bitmap != amplitudeHashMap[1] &&
                bitmap != amplitudeHashMap[2] &&
                bitmap != amplitudeHashMap[3]

    /**
     * The play poll and the amplitude timer are stopped first. bitmap1 to bitmap5 are then
     * recycled if not already recycled and set to null; an exception is printed and skips the
     * rest.
     */
    fun onDestroyView() {
        handler.removeCallbacks(playRunnable)
        recordTimerDisposable.dispose()
        try {
            if (bitmap1 != null && !bitmap1!!.isRecycled) {
                bitmap1!!.recycle()
                bitmap1 = null
            }
            if (bitmap2 != null && !bitmap2!!.isRecycled) {
                bitmap2!!.recycle()
                bitmap2 = null
            }
            if (bitmap3 != null && !bitmap3!!.isRecycled) {
                bitmap3!!.recycle()
                bitmap3 = null
            }
            if (bitmap4 != null && !bitmap4!!.isRecycled) {
                bitmap4!!.recycle()
                bitmap4 = null
            }
            if (bitmap5 != null && !bitmap5!!.isRecycled) {
                bitmap5!!.recycle()
                bitmap5 = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The navigator is replaced on every resume; only navigateToOffer acts, opening the offer
     * screen.
     */
    fun onResume() {
        if (ecosystem.isProductPurchased())
            view.hideAdsBanner()
        else
            view.showAdsBanner()

        ecosystem.setNavigator(object : OfferNavigator {
            override fun navigateToStartOffer() {
            }

            override fun onStartOfferClosed() {
            }

            override fun navigateToOffer() {
                view.goToOffer()
            }
        })
    }

    /**
     * Replaces track.records with the current slots in list order and passes the track to
     * dataManager.addTrack. Nothing is passed when dataManager is null.
     */
    private fun saveTrackToDb() {
        with(track) {
            records.clear()
            records.addAll(listOfRecords)
        }
        dataManager?.addTrack(track)
    }

    fun onTouchActionDown(x: Float) {
        startX = x
    }

    /**
     * The new margin is the drag delta plus the view's current left margin, or progressLeftMargin
     * when that is null. During playback, onPlayerPlay is called again on every move.
     */
    fun onTouchActionMove(x: Float, leftMargin: Int?) {
        var newMarginStart = (x - startX).toInt()
        newMarginStart += leftMargin ?: progressLeftMargin
        if (isPlaying) {
            onPlayerPlay()
        }
        // A drag at or left of the start resets every player to 0 and moves the line to the start.
        if (newMarginStart <= progressLeftMargin) {
            setPlayerPosition(0.0)
            newMarginStart = progressLeftMargin
        } else {
            val duration = player1.durationMs.toInt()
            val position = calculatePlayerPosition(newMarginStart, duration)
            setPlayerPosition(position.toDouble())
        }
        view.moveProgressLine(newMarginStart)
    }

    /**
     * The inverse of calculatePlayerProgressLineMargin, on a timeline running from
     * progressLeftMargin to 95% of screen width. Example: width 1000, margin 230 and duration
     * 60000 give a 720 px timeline, so a line at 590 maps to 360/720 × 60000 = 30000 ms.
     */
    private fun calculatePlayerPosition(margin: Int, duration: Int): Float {
        val roundMargin = margin.toFloat() - progressLeftMargin
        val timelineWidth = 0.95 * screenWidth  - progressLeftMargin
        return (roundMargin / timelineWidth.toFloat()) * duration
    }

    /**
     * Example with the same numbers: position 30000 of 60000 gives 0.5 × 720 + 230 = 590. A zero
     * duration divides by zero, which checkPlayTime passes through before its own duration check.
     */
    private fun calculatePlayerProgressLineMargin(position: Int, duration: Int): Float {
        val timelineWidth = 0.95 * screenWidth  - progressLeftMargin
        return (position.toFloat() / duration) * timelineWidth.toFloat() + progressLeftMargin
    }

}
