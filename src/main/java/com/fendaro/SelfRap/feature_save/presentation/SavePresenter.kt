/*
 * Holds the save screen's state and logic: the track fetched from the manager, a date-based
 * default name and a randomly named file for the cover image. onCreate must run first, since it
 * fills all three; the other methods only read or update them. Saving stores the chosen name and
 * the preview file path on the track, adds it through the manager and asks for the tracks screen
 * to open. Picking an image goes from a permission check, through an optional permission request,
 * to the chooser, and ends in imageReady.
 */
package com.fendaro.SelfRap.feature_save.presentation

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.Editable
import android.util.Log

import androidx.core.content.ContextCompat

import com.fendaro.SelfRap.getDateFormatString
import com.fendaro.SelfRap.getRandomPathName
import com.fendaro.SelfRap.saveToFile
import com.fendaro.SelfRap.shared_data.manager.Manager
import com.fendaro.SelfRap.shared_data.pojo.Track

import java.io.File

class SavePresenter(
    private val view: SaveView,
    private val dataManager: Manager?
) {

    companion object {
        const val TAG = "SavePresenter"
    }

    /**
     * Its path is stored on the track at save even if no image was ever copied into it.
     */
    private var file: File? = null
    private var newTrack: Track? = null
    private var defaultName = ""

    fun onCreate(trackId: String?, context: Context) {
        view.initView()
        // If the manager is null or returns no track, newTrack stays null and every later write to
        // it is skipped without error.
        newTrack = dataManager?.getTrackById(trackId)
        defaultName = "RAP-${getDateFormatString()}"
        newTrack?.name = defaultName
        view.setTrackName(defaultName)
        file = File(getRandomPathName(context))
    }

    fun onClickBack() {
        view.closeScreen()
    }

    fun onClickSave(name: Editable?) {
        // For example, empty text gives "RAP-" plus the date string, while "Beat" is kept as
        // "Beat".
        newTrack?.name = validate(name)
        newTrack?.trackPreviewPath = file?.absolutePath
        dataManager?.addTrack(newTrack)
        dataManager?.setNeedOpenTracksScreen(true)
        view.closeScreen()
    }

    private fun validate(editable: Editable?): String {
        // Text made only of spaces is not empty, so it is kept as the name.
        if (editable.isNullOrEmpty()) {
            return defaultName
        }
        return editable.toString()
    }

    fun onClickPickImage(context: Context) {
        // Both read and write must be granted; either missing triggers a request for both.
        val permissionResultRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
        val permissionResultWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permissionResultRead == PackageManager.PERMISSION_GRANTED &&
            permissionResultWrite == PackageManager.PERMISSION_GRANTED
        ) {
            view.pickImage()
        } else {
            view.requestPermission()
        }
    }

    fun onRequestPermissionResult(grantResults: IntArray) {
        // Any denied entry stops here, and so does an empty result array from an interrupted
        // request.
        if (grantResults.isEmpty()) return
        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "PERMISSION DENIED")
                return
            }
        }
        view.pickImage()
        Log.d(TAG, "PERMISSION GRANTED")
    }

    fun imageReady(data: Intent?, context: Context) {
        val uri = data?.data
        view.showTrackPreview(uri)
        // The picked image is copied into this screen's preview file.
        saveToFile(uri, file, context)
    }
}
