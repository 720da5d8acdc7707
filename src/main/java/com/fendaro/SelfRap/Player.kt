package com.fendaro.SelfRap

import android.content.Context
import android.util.Log
import com.example.superpoweredengine.MADPlayer
import com.example.superpoweredengine.di.SuperpoweredDependencyFactory
import com.fendaro.SelfRap.shared_utils.resourcesToFile
import java.io.File
import java.io.IOException
import java.net.URL
import kotlin.concurrent.thread

/**
 * Beat preview of the beats lists, on an engine player of its own. A bundled beat (its raw
 * resource id as text) is copied to the cache; a server beat (its path on the samples server) is
 * downloaded to the cache first, and plays once it is there if play was asked meanwhile.
 */
class Player private constructor(context: Context) {

    private val madPlayer = MADPlayer()
    private val samplesUrl = context.getString(R.string.samples_base_url)

    // the beat asked for last and the beat in the engine player; a download that ends after
    // another openFile is not loaded
    private var requested = ""
    private var loaded = ""
    private var playing = false

    init {
        SuperpoweredDependencyFactory().getMADEngineInstance().addPlayer(madPlayer)
    }

    /** Position in ms. */
    var position: Int
        get() = madPlayer.positionMs.toInt()
        set(value) = madPlayer.setPosition(value.toDouble(), false, false)

    /** Duration in ms, 0 while nothing is loaded. */
    val duration: Int
        get() = madPlayer.durationMs.toInt()

    fun openFile(fileMp3: String, context: Context) {
        // Pausing and recording the request under the lock means a load still running for an older
        // beat sees the change and is dropped.
        synchronized(this) {
            madPlayer.pause()
            requested = fileMp3
        }
        val resId = fileMp3.toIntOrNull()
        if (resId != null) {
            // Bundled beats are loaded on the calling thread, with no download.
            load(fileMp3, "${context.cacheDir}/${resourcesToFile(resId, "", context)}.mp3")
            return
        }
        thread {
            // The cache file is named after the last path segment, and an existing file is reused
            // without downloading.
            val file = File(context.cacheDir, "server_" + fileMp3.substringAfterLast('/'))
            try {
                if (!file.exists()) {
                    // Written to .part and then renamed, so an interrupted download never leaves a
                    // file that the exists check would take as complete.
                    val part = File("${file.path}.part")
                    URL(samplesUrl + fileMp3.removePrefix("./")).openStream().use { input ->
                        part.outputStream().use { input.copyTo(it) }
                    }
                    part.renameTo(file)
                }
                load(fileMp3, file.path)
            } catch (e: IOException) {
                Log.e("Player", "download of $fileMp3 failed", e)
            }
        }
    }

    @Synchronized
    private fun load(fileMp3: String, path: String) {
        // A beat that is no longer the one requested is not loaded.
        if (fileMp3 != requested) return
        madPlayer.load(path)
        loaded = fileMp3
        // A play asked for during the download starts here.
        if (playing) madPlayer.play(false)
    }

    @Synchronized
    fun onPlayPause(play: Boolean) {
        playing = play
        // Play only sets the flag while the requested beat is still loading; load starts it later.
        if (!play) madPlayer.pause()
        else if (loaded == requested) madPlayer.play(false)
    }

    fun pause() = onPlayPause(false)

    companion object {
        private var instance: Player? = null

        // One player per process, built on the application context, so it holds no activity.
        @Synchronized
        fun getInstance(context: Context): Player =
            instance ?: Player(context.applicationContext).also { instance = it }
    }
}
