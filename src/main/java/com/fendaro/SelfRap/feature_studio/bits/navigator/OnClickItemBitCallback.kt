/*
 * Receives the local mp3 path and image resource id of a chosen bit.
 */
package com.fendaro.SelfRap.feature_studio.bits.navigator

interface OnClickItemBitCallback {
    fun onBitSelected(bitPath: String, bitImageResourcesId: Int): Unit?
}
