/*
 * Implements the SAdManagerListener callbacks with empty bodies. Every ad content, banner, native
 * and rewarded video event sent to it is received and dropped.
 */
package com.lanvetor.shared_hms_iap.data.sad

import android.view.View

import com.obrinex.sadmanager.SAdManagerListener

class SADManager: SAdManagerListener {
    /**
     * The nested content maps are not read.
     */
    override fun contentIsReady(contentInfo: List<MutableMap<String, MutableMap<String, Any>>>) {

    }

    override fun contentViewIsFailedToShow(adUnitId: String, error: RuntimeException) {
    }

    override fun fullScreenContentDidDisappear(type: String) {
    }

    override fun fullScreenContentWillAppear(type: String, id: String) {
    }

    override fun nativeCloseButtonClicked(adUnitId: String) {
    }

    override fun nativeContentDidDisappear(adUnitId: String) {
    }

    override fun nativeContentIsReadyToShow(nativeElementsToShow: List<String>) {
    }

    override fun nativeContentNeedClose(adUnitId: String) {
    }

    override fun nativeContentWillAppear(adUnitId: String) {
    }

    /**
     * isFullyViewed is ignored, so nothing happens here whether or not the video was fully
     * watched.
     */
    override fun rewardedVideoDidDisappear(isFullyViewed: Boolean) {
    }

    override fun rewardedVideoIsFailedToShow(exc: RuntimeException) {
    }

    override fun rewardedVideoIsReadyToShow() {
    }

    override fun rewardedVideoWillAppear() {
    }

    override fun standardBannerCloseButtonClicked() {
    }

    /**
     * The supplied banner view is not attached to any layout here.
     */
    override fun standardBannerIsReadyToShow(view: View, adInfo: MutableMap<String, Any>) {
    }

}
