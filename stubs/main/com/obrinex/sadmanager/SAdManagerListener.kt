// Stand-in for the ad SDK's listener interface (com.obrinex.sadmanager): the callbacks SADManager overrides.
package com.obrinex.sadmanager

import android.view.View

interface SAdManagerListener {
    fun contentIsReady(contentInfo: List<MutableMap<String, MutableMap<String, Any>>>)
    fun contentViewIsFailedToShow(adUnitId: String, error: RuntimeException)
    fun fullScreenContentDidDisappear(type: String)
    fun fullScreenContentWillAppear(type: String, id: String)
    fun nativeCloseButtonClicked(adUnitId: String)
    fun nativeContentDidDisappear(adUnitId: String)
    fun nativeContentIsReadyToShow(nativeElementsToShow: List<String>)
    fun nativeContentNeedClose(adUnitId: String)
    fun nativeContentWillAppear(adUnitId: String)
    fun rewardedVideoDidDisappear(isFullyViewed: Boolean)
    fun rewardedVideoIsFailedToShow(exc: RuntimeException)
    fun rewardedVideoIsReadyToShow()
    fun rewardedVideoWillAppear()
    fun standardBannerCloseButtonClicked()
    fun standardBannerIsReadyToShow(view: View, adInfo: MutableMap<String, Any>)
}
