package com.fendaro.SelfRap.feature_mix.utils

import android.content.Context

import com.fendaro.SelfRap.shared_data.Input
import com.fendaro.audio_mixer.AudioMixer
import com.fendaro.audio_mixer.input.BlankAudioInput
import com.fendaro.audio_mixer.input.GeneralAudioInput

import java.io.IOException

/**
 * Accept list of records. Each [Input] contains [Uri] to audio file or null.
 * Mix files with AudioMixer into one file [outputPath].
 * If [Uri] is null add silence to mixer.
 */
fun mix(
    context: Context,
    listOfRecords: List<Input>,
    outputPath: String,
    onProgress: (Double) -> Unit,
    onEnd: () -> Unit
) {
    // Each record adds one source, in list order. A record that can't be read is only logged and
    // left out; the records after it are still added.
    val audioMixer = AudioMixer(outputPath)
    listOfRecords.forEach {
        try {
            if (it.uri != null) {
                audioMixer.addDataSource(GeneralAudioInput(context, it.uri, null))
            } else {
                // Five seconds of silence, in microseconds
                audioMixer.addDataSource(BlankAudioInput(5_000_000L))
            }
        } catch (e: Exception) {
            // Any exception skips only this record, so the mix can have fewer sources than the
            // list.
            e.printStackTrace()
        }
    }
    // Mix all sources together in parallel.
    audioMixer.setMixingType(AudioMixer.MixingType.PARALLEL)

    audioMixer.setProcessingListener(object : AudioMixer.ProcessingListener {
        override fun onProgress(progress: Double) {
            onProgress.invoke(progress)
        }

        override fun onEnd() {
            onEnd.invoke()
        }
    })

    // processAsync runs in the background, so the listener is set before it to hear early progress
    // and the end callback.
    try {
        audioMixer.start()
        audioMixer.processAsync()
    } catch (e: IOException) {
        // On an IOException the mixer is released here and onEnd is never invoked.
        audioMixer.release()
    }
}
