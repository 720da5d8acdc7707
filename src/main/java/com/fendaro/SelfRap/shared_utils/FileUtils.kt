package com.fendaro.SelfRap.shared_utils

import android.app.DownloadManager
import android.content.Context
import android.content.res.Resources
import com.fendaro.SelfRap.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Copies a raw audio resource into the cache directory as <entry name>.mp3 and returns the entry
 * name.
 */
internal fun resourcesToFile(resId: Int, title: String, context: Context): String {
    var entryId = resId
    var inputStream: InputStream = try {
        context.resources.openRawResource(resId)
    } catch (e: Resources.NotFoundException){
        entryId = when (title) {
            "Hot Pain" -> R.raw.hot_pain
            "Fight Of The Chase" -> R.raw.fight_of_the_chase
            "Mad for his own" -> R.raw.mad_for_his_own
            else -> R.raw.drop_it
        }
        context.resources.openRawResource(entryId)
    }
    // The entry name is the opened resource's, the fallback's when resId is not found.
    val fileName = context.resources.getResourceEntryName(entryId)
    // This checks a path relative to the working directory, not the cache file written below.
    if (!File(fileName).exists()) {
        try {
            val outputStream = FileOutputStream(File("${context.cacheDir}/$fileName.mp3"))
            val buffer = ByteArray(1024)
            var count: Int
            while (inputStream.read(buffer, 0, 1024).also { count = it } != -1) {
                outputStream.write(buffer, 0, count)
            }

            inputStream.close()
            outputStream.close()
        } catch (e : IOException){
        }
    }
    return fileName
}

/**
 * Whether the download with this id ended with its file; a failed or cancelled one sends the same
 * completion broadcast.
 */
internal fun DownloadManager.isSuccessful(downloadId: Long): Boolean =
    query(DownloadManager.Query().setFilterById(downloadId)).use {
        it.moveToFirst() && it.getInt(it.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
    }
