package com.fendaro.SelfRap.feature_studio.studio.data

import android.content.Context
import android.media.MediaRecorder

import java.io.File
import java.io.IOException
import java.util.UUID

class RecordHelper {

    private var mediaRecorder: MediaRecorder? = null

    fun startRecording(path: String): Boolean {
        mediaRecorder = MediaRecorder()
        mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        // 48000 Hz sampling; the encoding bit rate below is also 48000 bits per second.
        mediaRecorder?.setAudioSamplingRate(48000)
        mediaRecorder?.setAudioEncodingBitRate(48000)
        mediaRecorder?.setOutputFile(path)
        // After a failure in prepare or start the recorder is released and false tells the caller
        // that the recording did not begin.
        try {
            mediaRecorder?.prepare()
            mediaRecorder?.start()
            return true
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        mediaRecorder?.release()
        mediaRecorder = null
        return false
    }

    /**
     * Releases the recorder and clears the field, so later calls to getMaxAmplitude return 0 until
     * recording starts again.
     */
    fun stopRecording() {
        // stop throws when no audio has been received yet; the recorder is released all the same.
        try {
            mediaRecorder?.stop()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        mediaRecorder?.reset()
        mediaRecorder?.release()
        mediaRecorder = null
    }

    /**
     * Returns 0 when no recording is in progress.
     */
    fun getMaxAmplitude(): Int {
        return mediaRecorder?.maxAmplitude ?: 0
    }

    fun getFile(context: Context): File {
        val uuid = UUID.randomUUID()
        // A random UUID keeps each take in its own cache file; the extension is mp3 though the
        // recorder writes MPEG-4 with AAC.
        return File("${context.cacheDir}/${uuid}recFile.mp3")
    }

}
