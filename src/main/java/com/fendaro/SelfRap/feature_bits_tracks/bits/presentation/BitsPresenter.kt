/*
 * Runs the beat-list screen. It builds the list shown to the user from the manager's samples,
 * plays a chosen beat through Player, and keeps the mini player in step by polling once a second
 * on the main looper. It also turns a picked beat into a new track before sending the user to the
 * studio. Purchase state from the ecosystem repository decides whether every sample shows as free
 * and whether the premium banner appears. Picking a beat runs in order: onClickBitFree stores the
 * position, the view asks for permission, and onPermissionResult resolves the file, downloading
 * server beats first when needed.
 */
package com.fendaro.SelfRap.feature_bits_tracks.bits.presentation

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.brimetor.ecosystem.data.EcosystemRepository
import com.brimetor.ecosystem.data.PurchasedCallback
import com.fendaro.SelfRap.Player
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.getDateFormatString
import com.fendaro.SelfRap.feature_bits_tracks.bits.BitEntity
import com.fendaro.SelfRap.feature_bits_tracks.bits.BitsMapper
import com.fendaro.SelfRap.feature_bits_tracks.bits.utils.VIEW_TYPE_ITEM_ACTIVE
import com.fendaro.SelfRap.feature_bits_tracks.bits.utils.VIEW_TYPE_ITEM_INACTIVE
import com.fendaro.SelfRap.shared_data.manager.Manager
import com.fendaro.SelfRap.shared_data.pojo.Record
import com.fendaro.SelfRap.shared_data.pojo.Sample
import com.fendaro.SelfRap.shared_data.pojo.Track
import com.fendaro.SelfRap.shared_utils.applyTimePattern
import com.fendaro.SelfRap.shared_utils.isSuccessful
import com.fendaro.SelfRap.shared_utils.resourcesToFile
import java.io.File
import java.util.UUID

class BitsPresenter(
    private val dataManager: Manager,
    private val ecosystem: EcosystemRepository,
    private val view: BitsView,
    private val player: Player,
    private val bitsMapper: BitsMapper
) {
    /**
     * Rebuilt on every onResume and purchase callback. Every member except onBitProgressChanged
     * assumes it is already set, and reading it before then throws.
     */
    private lateinit var listOfBits: List<BitEntity>

    /**
     * Index into listOfBits shared by playback, seeking and the pick flow; it is not adjusted when
     * the list is rebuilt.
     */
    private var selectedPosition = 0
    /**
     * Mirrors whether the player should be running; checkPlayTime does nothing while it is false.
     */
    private var isPlay = false
    /**
     * Raised only while onBitProgressChanged seeks, so a poll tick is skipped instead of writing
     * over the user's position.
     */
    private var changeProgressFromUser = false
    /**
     * Bound to the main looper so the polled checks can update the view directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    // single instance so that removeCallbacks can find the posted runnable
    private val playRunnable = Runnable { checkPlayTime() }

    fun onViewCreated() {
        view.initView()
        // A purchase refreshes the list and banner at once instead of waiting for the next
        // onResume.
        ecosystem.registerPurchaseListener(object : PurchasedCallback {
            override fun subscriptionPurchased(productPurchased: Boolean) {
                toggleBitsVisibility()
                togglePremiumBannerVisibility()
                ecosystem.logEvent("present_start_offer")
            }

            override fun isTrialActive(trialActive: Boolean) {
            }
        })
    }

    fun onResume() {
        toggleBitsVisibility()
        togglePremiumBannerVisibility()
        // Starts the one-second poll; onPause removes it, so polling runs only while the screen is
        // resumed.
        handler.postDelayed(playRunnable, 1000)
    }

    fun onPause() {
        handler.removeCallbacks(playRunnable)
        player.pause()
        isPlay = false
        view.showPlayerPlayIcon()
    }

    private fun toggleBitsVisibility() {
        val allSample =
            if (ecosystem.isProductPurchased()) {
                // With a purchase, each sample's paidLevel is overwritten to "free" in place, so
                // the mapper treats every beat as unlocked.
                val list = ArrayList<Sample>()
                for (sample in dataManager.allSamples) {
                    sample.paidLevel = "free"
                    list.add(sample)
                }
                list
            } else {
                // Without a purchase, the manager's samples pass to the mapper unchanged.
                dataManager.allSamples as ArrayList<Sample>
            }

        listOfBits = bitsMapper.getListOfBits(allSample)
        view.showListOfBits(listOfBits)
    }

    private fun togglePremiumBannerVisibility() =
        if (ecosystem.isProductPurchased()) {
            view.hidePremiumBanner()
        } else {
            view.showPremiumBanner()
        }

    private fun checkPlayTime() {
        // Reposted before the early returns so the loop keeps ticking while playback is paused or
        // a seek is in progress.
        handler.postDelayed(playRunnable, 1000)
        if (!isPlay) return
        if (changeProgressFromUser) return
        val currentPosition = player.position
        val duration = player.duration
        listOfBits[selectedPosition].time = currentPosition.applyTimePattern()
        view.showListOfBits(listOfBits)
        view.setPlayerMaxValue(duration)
        view.setPlayerProgress(currentPosition)
        // Without this guard a zero duration would give a window of -1100..1100 and stop playback
        // at position 0.
        if (duration == 0) return
        // Treats playback as finished once the position is within 1100 of the duration. For
        // example, with duration 30000 any position from 28900 to 31100 rewinds to 0, clears the
        // row's time and shows the play icon.
        if (currentPosition >= duration - 1100 && currentPosition <= duration + 1100) {
            player.onPlayPause(false)
            player.position = 0
            isPlay = false
            listOfBits[selectedPosition].time = 0.applyTimePattern()
            view.showListOfBits(listOfBits)
            view.setPlayerProgress(0)
            view.showPlayerPlayIcon()
        }
    }

    fun onClickPlay(position: Int, context: Context) {
        selectedPosition = position
        // the bit that was playing before becomes inactive, the selected one active
        for (bit in listOfBits) {
            if (bit.viewType == VIEW_TYPE_ITEM_ACTIVE) bit.viewType = VIEW_TYPE_ITEM_INACTIVE
        }
        listOfBits[position].viewType = VIEW_TYPE_ITEM_ACTIVE

        player.openFile(listOfBits[position].fileMp3, context)
        player.onPlayPause(true)
        isPlay = true
        view.showListOfBits(listOfBits)

        view.showPlayer()
        view.setPlayerTitle(listOfBits[position].title)
        view.showPlayerPauseIcon()
    }

    /**
     * Returns Unit? only because the view calls it ends on return Unit?. It flips isPlay, the
     * player and the icon, and leaves listOfBits alone.
     */
    fun onClickPlayPause(): Unit? =
        if (isPlay) {
            isPlay = false
            player.onPlayPause(false)
            view.showPlayerPlayIcon()
        } else {
            isPlay = true
            player.onPlayPause(true)
            view.showPlayerPauseIcon()
        }

    fun onClickBitFree(position: Int, activity: Activity) {
        selectedPosition = position
        // The pick continues in onPermissionResult, which reads the position stored here.
        view.requestPermission()
    }

    fun onPermissionResult(activity: Activity) {
        onSelectClick(activity)
    }

    fun onClickBitPremium() {
        ecosystem.setOfferPlace("Add_bit")
        ecosystem.logEvent("locked.beats")
    }

    private fun onSelectClick(activity: Activity) {
        view.showProgressDialog()
        val bit = listOfBits[selectedPosition]
        // "server" beats are kept as files in the public Music folder named after the title; other
        // beats come from raw resources.
        if (bit.type == "server") {

            val filePath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                    .toString() + "/" + bit.title + ".mp3"

            // Every "./" is stripped from fileMp3, so "./beats/a.mp3" becomes the base URL plus
            // "beats/a.mp3".
            val fileServerPath =
                activity.getString(R.string.samples_base_url) + bit.fileMp3.replace("./", "")

            // An earlier download of the same title is reused instead of fetched again.
            if (File(filePath).exists()) {
                goToNextScreen(bit.imageResourceId, filePath)
            } else {

                downloadSound(
                    activity,
                    fileServerPath,
                    bit.title
                ) { bitCache ->
                    goToNextScreen(bit.imageResourceId, bitCache)
                }
            }

        } else {

            // For non-server beats, fileMp3 must hold a resource id written as digits; toInt
            // throws NumberFormatException otherwise.
            val file = resourcesToFile(
                bit.fileMp3.toInt(),
                bit.title,
                activity.applicationContext
            )
            val bitCache = "${activity.applicationContext.cacheDir}/$file.mp3"
            goToNextScreen(
                bit.imageResourceId,
                bitCache
            )
        }
    }

    /**
     * Creates a track with a fresh UUID and one record whose second field is empty, binds the beat
     * path and preview to it, and makes it the manager's current track before navigating. The
     * progress dialog opened by onSelectClick closes here.
     */
    private fun goToNextScreen(bitPreviewId: Int, bitPath: String) {
        val records = ArrayList<Record>()
        records.add(Record(UUID.randomUUID().toString(), ""))
        val trackId = UUID.randomUUID().toString()
        val track = Track(
            trackId,
            "TRACK-${getDateFormatString()}",
            records
        )
        track.bitPath = bitPath
        track.bitPreviewId = bitPreviewId
        dataManager.addTrack(track)
        dataManager.trackId = trackId

        view.hidePlayer()
        view.goToStudioScreen()
        view.hideProgressDialog()
    }

    private fun downloadSound(
        activity: Activity,
        path: String,
        fileName: String,
        soundReadyCallback: (String) -> Unit
    ) {
        val downloadManager =
            activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(path))
        // Allows Wi-Fi or mobile but not roaming, and saves to the same Music/<fileName>.mp3 path
        // that onSelectClick checks for.
        request
            .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            .setAllowedOverRoaming(false)
            .setTitle(fileName)
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_MUSIC,
                "$fileName.mp3"
            )

        val downloadId = downloadManager.enqueue(request)
        activity.registerReceiver(
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // The receiver hears every completed download, so only the one with this id is
                    // handled, and the receiver unregisters itself after it.
                    if ((intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId)) {
                        val filePath =
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                                .toString() + "/" + fileName + ".mp3"
                        // Only a download that ended with its file is handed on.
                        if (downloadManager.isSuccessful(downloadId)) soundReadyCallback.invoke(filePath)
                        else view.hideProgressDialog()
                        activity.unregisterReceiver(this)
                    }
                }
            },
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
    }

    fun onBitProgressChanged(progress: Int) {
        // Ignores seeks that arrive before onResume has built the list.
        if (!::listOfBits.isInitialized) {
            return
        }
        changeProgressFromUser = true
        player.position = progress
        listOfBits[selectedPosition].time = progress.applyTimePattern()
        this.view.showListOfBits(listOfBits)
        changeProgressFromUser = false
    }

    /**
     * Records the mini banner as the offer place and logs the event; the screen itself does not
     * change here.
     */
    fun onClickPremiumBanner() {
        ecosystem.setOfferPlace("mini_banner")
        ecosystem.logEvent("Mini.offer")
    }
}
