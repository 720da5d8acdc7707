/*
 * Callbacks the presenter uses to drive the main screen's widgets, fragment swaps and navigation.
 */
package com.fendaro.SelfRap.feature_bits_tracks.main.presentation

interface MainView {
    fun initView()
    fun showBitsScreen(): Int
    fun showTracksScreen(): Int
    fun setSelectedItemIdBits()
    fun setSelectedItemIdTracks()
    fun goToStudioScreen()
    fun toggleVisibilityEcosystemBanner(productPurchased: Boolean)
    fun goToOffer()
}
