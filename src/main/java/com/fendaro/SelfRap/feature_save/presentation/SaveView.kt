/*
 * Callbacks that SavePresenter makes on the save screen, implemented by SaveActivity.
 */
package com.fendaro.SelfRap.feature_save.presentation

import android.net.Uri

interface SaveView {
    fun initView()
    fun closeScreen()
    fun setTrackName(value: String)
    fun showTrackPreview(uri: Uri?)
    fun requestPermission()
    fun pickImage()
}
