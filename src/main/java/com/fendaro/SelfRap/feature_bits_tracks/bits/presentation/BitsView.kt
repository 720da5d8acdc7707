/*
 * Declares the screen operations BitsPresenter drives: list rendering, toggling the premium banner
 * and progress dialog, the permission request, navigation to the studio, and the mini player's
 * visibility, icons, range, progress and title.
 */
package com.fendaro.SelfRap.feature_bits_tracks.bits.presentation

import com.fendaro.SelfRap.feature_bits_tracks.bits.BitEntity

interface BitsView {

    fun initView()

    fun showListOfBits(listOfBits: List<BitEntity>)

    fun showPremiumBanner(): Unit?

    fun hidePremiumBanner(): Unit?

    fun requestPermission()

    fun showProgressDialog(): Unit?

    fun hideProgressDialog(): Unit?

    fun goToStudioScreen()

    fun showPlayer(): Unit?

    fun hidePlayer(): Unit?

    fun showPlayerPlayIcon(): Unit?

    fun showPlayerPauseIcon(): Unit?

    fun setPlayerMaxValue(duration: Int)

    fun setPlayerProgress(progress: Int)

    fun setPlayerTitle(title: String)
}
