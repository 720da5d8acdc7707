/*
 * Backs the bits list. On each resume it builds the list from the data manager's samples, maps
 * them to BitEntity and pushes them to the view. Clicking play, play/pause or a free item all take
 * one guarded path: show progress, set savingInProgress, resolve a local mp3 path and hand it to
 * the navigator. A server bit resolves to a file in the public Music directory, downloaded through
 * DownloadManager when absent; any other bit is copied from a raw resource into the cache.
 * onViewCreated must run before onResume, and onResume before any click.
 */
package com.fendaro.SelfRap.feature_studio.bits.presentation

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import com.brimetor.ecosystem.data.EcosystemRepository
import com.fendaro.SelfRap.Player
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.feature_bits_tracks.bits.BitEntity
import com.fendaro.SelfRap.feature_bits_tracks.bits.BitsMapper
import com.fendaro.SelfRap.feature_studio.bits.navigator.OnClickItemBitCallback
import com.fendaro.SelfRap.shared_data.manager.Manager
import com.fendaro.SelfRap.shared_data.pojo.Sample
import com.fendaro.SelfRap.shared_utils.isSuccessful
import com.fendaro.SelfRap.shared_utils.resourcesToFile
import java.io.File

class BitsPresenter(
    private var view: BitsView?,
    private var ecosystem: EcosystemRepository?,
    private var navigator: OnClickItemBitCallback?,
    private var dataManager: Manager?,
    private var player: Player?,
    private val bitsMapper: BitsMapper
) {
    /**
     * Set only in toggleBitsVisibility during onResume; click handlers index into it by adapter
     * position, so a click before the first resume would throw.
     */
    private lateinit var listOfBits: List<BitEntity>
    /**
     * Guards against starting a second save while one is pending; reset on resume and after a failed
     * download, so after a save the flag stays set until the screen resumes.
     */
    private var savingInProgress: Boolean = false

    fun onViewCreated() {
        view?.initView()
    }

    fun onResume(context: Context) {
        toggleBitsVisibility(context)
        savingInProgress = false
        view?.hideProgressBar()
    }

    /**
     * A download broadcast arriving after this still runs, but its navigator and view calls become
     * no-ops through the safe calls; listOfBits and bitsMapper are kept.
     */
    fun onDestroyView() {
        view = null
        ecosystem = null
        navigator = null
        dataManager = null
        player = null
    }

    private fun toggleBitsVisibility(context: Context) {
        // With the product purchased every sample is unlocked
        val ecoSamples = if (ecosystem?.isProductPurchased() == true) {
            val samples = arrayListOf<Sample>()
            val allSamples = dataManager?.allSamples
            if (allSamples != null) {
                for (sample: Sample in allSamples) {
                    sample.paidLevel = "free"
                    samples.add(sample)
                }
            }
            samples
        } else {
            dataManager?.allSamples as ArrayList<Sample>
        }

        this.listOfBits = bitsMapper.getListOfBits(ecoSamples)

        view?.showListOfBits(listOfBits)
    }

    /**
     * The progress bar is shown before the guard, so a click during a pending save still shows it;
     * only the first click goes on to onSelectClick.
     */
    fun onClickPlay(position: Int, activity: Activity) {
        view?.showProgressBar()
        if (savingInProgress) {
            return
        }
        savingInProgress = true
        onSelectClick(position, activity)
    }

    fun onClickPlayPause(position: Int, activity: Activity) {
        view?.showProgressBar()
        if (savingInProgress) {
            return
        }
        savingInProgress = true
        onSelectClick(position, activity)
    }

    /**
     * All three free-item actions share one flag, so a pending save from any of them blocks the
     * others.
     */
    fun onClickBitFree(position: Int, activity: Activity) {
        view?.showProgressBar()
        if (savingInProgress) {
            return
        }
        savingInProgress = true
        onSelectClick(position, activity)
    }

    fun onClickBitPremium() {
        ecosystem?.setOfferPlace("Add_bit")
        ecosystem?.logEvent("locked.beats")
    }

    private fun onSelectClick(position: Int, activity: Activity) {
        val bit = listOfBits[position]

        // For example, a server bit titled Intro maps to <Music>/Intro.mp3; if that file exists it
        // is used as is, otherwise it is fetched and saved to that same path.
        if (bit.type == "server") {
            val awaitedTrack = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString() +
                    "/" + bit.title + ".mp3"
            val soundFile = File(awaitedTrack)
            if (soundFile.exists()) {
                navigator?.onBitSelected(awaitedTrack, bit.imageResourceId)
            } else {
                // replace strips every "./", so a fileMp3 of "./beats/a.mp3" yields the base url
                // plus "beats/a.mp3".
                val fileServerPath =
                    activity.getString(R.string.samples_base_url) + bit.fileMp3.replace("./", "")
                downloadSound(activity, fileServerPath, bit.title) { trackReady ->
                    navigator?.onBitSelected(
                        trackReady,
                        bit.imageResourceId
                    )
                }
            }
        } else {
            // Here fileMp3 holds a raw resource id as digits; a non-numeric value makes toInt
            // throw NumberFormatException.
            val resourceId = bit.fileMp3.toInt()
            val title = bit.title
            val audioFileName =
                resourcesToFile(resourceId, title, activity.applicationContext)
            val audioFilePath =
                activity.applicationContext.cacheDir.toString() + "/" + audioFileName + ".mp3"
            navigator?.onBitSelected(audioFilePath, bit.imageResourceId)
        }
    }

    private fun downloadSound(
        activity: Activity,
        path: String,
        fileName: String,
        soundReady: (String) -> Unit
    ) {
        val downloadManager =
            activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadUri = Uri.parse(path)
        val request = DownloadManager.Request(downloadUri)
        request.apply {
            // The Wi-Fi and mobile flags are OR-ed, roaming is disallowed, and the destination
            // Music/<fileName>.mp3 is the path onSelectClick checks, so a later click finds the
            // file and skips the download.
            setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
            )
                .setAllowedOverRoaming(false)
                .setTitle(fileName)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, "$fileName.mp3")
        }
        val downloadId = downloadManager.enqueue(request)
        val broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only the completion carrying this enqueue's id is handled; a broadcast without
                // the extra reads as -1.
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                if (id == downloadId) {
                    val trackReady =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
                            .toString() + "/" + fileName +
                                ".mp3"
                    // Only a download that ended with its file is handed on; after any other the
                    // bits can be chosen again.
                    if (downloadManager.isSuccessful(downloadId)) {
                        soundReady(trackReady)
                    } else {
                        savingInProgress = false
                        view?.hideProgressBar()
                    }
                    // The receiver unregisters only after its own download completes, so it stays
                    // registered through unrelated completions.
                    activity.unregisterReceiver(this)
                }
            }
        }
        // The receiver holds this presenter and the activity until its download finishes.
        activity.registerReceiver(
            broadcastReceiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
    }
}
