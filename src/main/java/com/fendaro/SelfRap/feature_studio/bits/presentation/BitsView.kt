/*
 * Callbacks a presenter uses to set up, fill and show progress for the bits list.
 */
package com.fendaro.SelfRap.feature_studio.bits.presentation

import com.fendaro.SelfRap.feature_bits_tracks.bits.BitEntity

interface BitsView {
    fun initView()
    fun showListOfBits(listOfBits: List<BitEntity>)
    fun showProgressBar(): Unit?
    fun hideProgressBar(): Unit?
}
