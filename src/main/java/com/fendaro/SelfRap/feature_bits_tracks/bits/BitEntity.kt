/*
 * One row of the bits list: a section title or a sample entry, told apart by viewType.
 */
package com.fendaro.SelfRap.feature_bits_tracks.bits

data class BitEntity(
    var viewType: Int = 0,
    var title: String = "",
    var time: String = "",
    var newLabelVisible: Boolean = false,
    var free: Boolean = true,
    var imageResourceId: Int = 0,
    var path: String = "",
    var fileMp3: String = "",
    var id: String = "",
    var type: String = "")
