/*
 * Forwards starting and stopping a recording, amplitude polling and output-file creation straight
 * to the injected RecordHelper, with no logic of its own.
 */
package com.fendaro.SelfRap.feature_studio.studio.data

import android.content.Context

import java.io.File

class StudioRepository(private val recordHelper: RecordHelper) {

    fun startRecording(path: String): Boolean {
        return recordHelper.startRecording(path)
    }

    fun stopRecording() {
        recordHelper.stopRecording()
    }

    fun getMaxAmplitude(): Int{
        return recordHelper.getMaxAmplitude()
    }

    fun getFile(context: Context): File {
        return recordHelper.getFile(context)
    }
}
