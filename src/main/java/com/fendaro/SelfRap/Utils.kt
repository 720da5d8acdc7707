package com.fendaro.SelfRap

import android.content.Context
import android.net.Uri
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/** The current date and time, as used in default track names. */
fun getDateFormatString(): String = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(Date())

/** A new file path in app storage for a track's preview image. */
fun getRandomPathName(context: Context): String = File(context.filesDir, "${UUID.randomUUID()}.jpg").path

/** Copies what the uri holds into file; a null uri writes nothing. */
fun saveToFile(uri: Uri?, file: File?, context: Context) {
    // Nothing is written for a null uri or file, or when the resolver returns no stream.
    if (uri == null || file == null) return
    context.contentResolver.openInputStream(uri)?.use { input ->
        file.outputStream().use { input.copyTo(it) }
    }
}
