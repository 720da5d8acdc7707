/*
 * Settings view callbacks; nullable Unit returns fit safe-call expression bodies.
 */
package com.fendaro.SelfRap.feature_settings.presentation

import android.net.Uri

interface SettingsView {
    fun initView()
    fun goToSiteByUri(uri: Uri)
    fun showPremiumView(): Unit?
    fun hidePremiumView(): Unit?
    fun goToBack()
}
