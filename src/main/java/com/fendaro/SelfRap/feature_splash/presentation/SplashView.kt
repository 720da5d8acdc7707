/*
 * Navigation and delay callbacks that SplashPresenter drives on its screen.
 */
package com.fendaro.SelfRap.feature_splash.presentation

interface SplashView {
    fun goToMainScreen()
    fun goToStartOffer()
    fun closeCurrentScreen()
    fun hidePreviewImage()
    fun delayStart()
    fun delayStop()
}
