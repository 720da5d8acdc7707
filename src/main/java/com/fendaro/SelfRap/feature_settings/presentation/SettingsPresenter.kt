/*
 * Holds the settings screen's logic. It reads purchase state and legal URLs from the ecosystem
 * repository and tells the view what to show or where to go.
 */
package com.fendaro.SelfRap.feature_settings.presentation

import android.net.Uri
import com.brimetor.ecosystem.data.EcosystemRepository
import com.brimetor.ecosystem.data.logEvent
import com.fendaro.SelfRap.shared_data.manager.Manager

class SettingsPresenter(
    private val view: SettingsView,
    private val ecosystem: EcosystemRepository,
    private val dataManager: Manager?
) {
    fun onCreate() {
        view.initView()
    }

    fun onResume() {
        toggleVisibilityPremiumView()
        // This flag is raised on every resume, and the safe call skips it when no manager was
        // provided.
        dataManager?.isNeedOpenTracksScreen = true
    }

    private fun toggleVisibilityPremiumView() {
        if (ecosystem.isProductPurchased()) {
            view.hidePremiumView()
        } else {
            view.showPremiumView()
        }
    }

    fun onClickBack() {
        view.goToBack()
    }

    fun onClickPremium() {
        ecosystem.setOfferPlace("SOURCE_MINI_OFFER")
        ecosystem.logEvent("Mini.offer")
    }

    fun onClickPrivacyPolicy() {
        logEvent("privacy.policy.settings")
        val url = ecosystem.getPrivacyUrl()
        // The event is logged before this check, so a click while the URL is empty is still
        // counted but opens nothing.
        if (url.isEmpty()) return
        val uri = Uri.parse(url)
        view.goToSiteByUri(uri)
    }

    fun onClickTermsOfUse() {
        logEvent("terms_use")
        val url = ecosystem.getTosUrl()
        if (url.isEmpty()) return
        val uri = Uri.parse(url)
        view.goToSiteByUri(uri)
    }
}
