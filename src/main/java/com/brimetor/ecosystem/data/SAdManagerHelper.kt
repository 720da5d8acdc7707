/*
 * Owns one SAdManager built on an SADManager and forwards the advertising loop start and banner
 * container to it.
 */
package com.brimetor.ecosystem.data

import android.view.ViewGroup
import com.lanvetor.shared_hms_iap.data.sad.SADManager
import com.obrinex.sadmanager.SAdManager

class SAdManagerHelper {

    private val adManager = SAdManager(SADManager())

    fun advertisingLoop() = adManager.startAdvertisingLoop()

    fun setViewContainerForBanner(view: ViewGroup) = adManager.setBannerContainer(view)
}
